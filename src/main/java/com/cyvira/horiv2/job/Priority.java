/*
 * Job priorities for Params; jobs with the higher value, MID, run before LOW ones.
 */
package com.cyvira.horiv2.job;

public class Priority {
    public static final int LOW = 0;
    public static final int MID = 500;
}
