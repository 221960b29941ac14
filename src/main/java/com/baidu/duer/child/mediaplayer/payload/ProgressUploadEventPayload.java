/*
 * Extends the link-click event payload with a token and a Params block that describes playback
 * progress. Params holds course and project ids, the current resource, a report interval, the
 * player state and one ResourceInfo entry per resource giving its type, progress and id.
 */
package com.baidu.duer.child.mediaplayer.payload;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;

import java.util.List;

public class ProgressUploadEventPayload extends LinkClickedEventPayload {


    public Params params;
    public String token;

    /**
     * Params is an inner class, not a static one, so each instance is tied to an enclosing payload
     * object.
     */
    public class Params {
        /**
         * progressReportInterval : 5000
         * playerState : PAUSE
         * resourceList : [{"resourceType":"video","progress":1000,"resourceId":"01787a8007088f5772d4000171becb60"}]
         */

        public String courseId;
        public String projectId;
        public String currentResourceId;
        public long progressReportInterval;
        public String playerState;
        public List<ResourceInfo> resourceList;
    }

    /**
     * ResourceInfo is also an inner class, not a static one, so creating it needs an enclosing
     * payload instance.
     */
    public class ResourceInfo {
        /**
         * resourceType : video
         * progress : 1000
         * resourceId : 01787a8007088f5772d4000171becb60
         */

        public String resourceType;
        public long progress;
        public String resourceId;
    }
}
