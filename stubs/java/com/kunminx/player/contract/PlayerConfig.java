// Stand-in for KunMinX player (com.kunminx.player, not served): options given to a controller's init.
package com.kunminx.player.contract;

public class PlayerConfig {
}
