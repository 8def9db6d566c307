// Stand-in for the Xiaomi game-center SDK: billing is not rebuilt here.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int resultCode);
}
