// Stand-in for the Xiaomi game-center SDK, spelled as the SDK spells it.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
