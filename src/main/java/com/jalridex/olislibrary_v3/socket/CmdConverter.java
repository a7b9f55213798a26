/*
 * Builds and splits the byte frames sent over the socket: one command byte followed by the
 * parameter as UTF-8. RegisterId("ab") gives {0, 0x61, 0x62}. DecodeMsg turns the signed command
 * byte into decimal text, so 0x80 comes back as "-128" and 0x81 as "-127"; an empty array throws.
 */
package com.jalridex.olislibrary_v3.socket;

import java.nio.charset.Charset;

public class CmdConverter{
    private static final Charset charset = Charset.forName("UTF-8");
    public static byte[] RegisterId(String id){
        return EncodeMsg((byte)0, id);
    }
    public static byte[] LeaveMessage(String param){
        return EncodeMsg((byte)1, param);
    }
    public static byte[] BroadcastMsg(String msg){
        return EncodeMsg((byte)0x80, msg);
    }
    public static byte[] NewInstantNews(){
        return EncodeMsg((byte)0x81, "");
    }

    public static byte[] EncodeMsg(byte Cmd, String param){
        byte[] Param = param.getBytes(charset);
        byte[] Msg = new byte[Param.length+1];
        Msg[0] = Cmd;
        for(int i=0; i<Msg.length-1;i++){
            Msg[i+1]=Param[i];
        }
        return Msg;
    }
    public static String[] DecodeMsg(byte[] Msg){
        byte Cmd = Msg[0];
        byte[] paramBytes = new byte[Msg.length-1];
        for(int i=1; i<Msg.length;i++){
            paramBytes[i-1]=Msg[i];
        }
        String Param = new String(paramBytes, charset);
        return new String[]{Cmd+"",Param};
    }


}
