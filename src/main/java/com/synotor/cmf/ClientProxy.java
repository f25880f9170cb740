/*
 * Client-side proxy: sets the side flag so every registered Mod receives true.
 */
package com.synotor.cmf;

public class ClientProxy extends CommonProxy {
    public ClientProxy() {
        clientSide = true;
    }
}
