// Stand-in for the Ping++ SDK's PingppLog, written from this project's callers: only the DEBUG switch.
package com.pingplusplus.android;

public class PingppLog {

    public static boolean DEBUG;
}
