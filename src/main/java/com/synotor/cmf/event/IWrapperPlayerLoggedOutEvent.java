/*
 * Listener that receives the wrapped player when that player logs out.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;

public interface IWrapperPlayerLoggedOutEvent {

	public void event(WrapperPlayer wrapperPlayer);
}
