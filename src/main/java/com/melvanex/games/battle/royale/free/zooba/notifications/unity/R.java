package com.melvanex.games.battle.royale.free.zooba.notifications.unity;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int notification_icon = 2131165280;

        private drawable() {
        }
    }
}
