/*
 * Server-side subclass of CommonProxy that adds no members of its own.
 */
package com.synotor.cmf.world;

import com.synotor.cmf.CommonProxy;

public class ServerProxy extends CommonProxy {

}
