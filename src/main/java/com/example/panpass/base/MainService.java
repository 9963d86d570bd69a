/*
 * A volatile static flag, so a write made on one thread is seen by others; nothing in this class
 * resets it.
 */
package com.example.panpass.base;

/**
 * Marks the pending task abandoned when the user cancels the loading dialog.
 */
public class MainService {

    public static volatile boolean stop = false;

    public static void setStop() {
        stop = true;
    }
}
