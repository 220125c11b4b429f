// Stand-in for KunMinX player (com.kunminx.player, not served): base contract of a player controller.
package com.kunminx.player.contract;

public interface PlayerPlugin {
}
