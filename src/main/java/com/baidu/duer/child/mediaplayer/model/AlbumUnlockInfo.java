/*
 * Lists identity checks read from the identityVerify key; each check has a list of question
 * strings and one answer.
 */
package com.baidu.duer.child.mediaplayer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AlbumUnlockInfo {


    @JSONField(name = "identityVerify")
    public List<IdentityVerify> unlockList;


    public static class IdentityVerify {
        @JSONField(name = "question")
        public List<String> questions;
        public String answer;
    }
}
