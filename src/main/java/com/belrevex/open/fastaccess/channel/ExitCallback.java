/*
 * Exit result: an exit through the SDK, or a custom exit.
 */
package com.belrevex.open.fastaccess.channel;

public interface ExitCallback {

    void onExitSuccess(String msg);

    void onCustomExit(String msg);
}
