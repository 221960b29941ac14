/*
 * Holds one shared two-byte constant array for the command package.
 */
package com.baidu.operationsdk.command;

public class ByteConstants {

    public final static byte[] DATA_BYTES = new byte[]{
            -1, 0x7c
    };
}
