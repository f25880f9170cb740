/*
 * Forwards each loader stage to every registered Mod in list order, passing the side flag that
 * subclasses set; setup does nothing here.
 */
package com.synotor.cmf;

public class CommonProxy {
    protected boolean clientSide = false;
    public void setup() {
    }
    public void init() {
        for (CommonModFoundation.Mod m : CommonModFoundation.getMods())
            m.init(clientSide);
    }

    public void commonSetup() {
        for (CommonModFoundation.Mod m : CommonModFoundation.getMods())
            m.commonSetup(clientSide);
    }
    public void clientSetup() {
        for (CommonModFoundation.Mod m : CommonModFoundation.getMods())
            m.clientSetup();
    }
}
