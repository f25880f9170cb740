/*
 * Listener that receives the wrapped player when that player logs in.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;

public interface IWrapperPlayerLoggedInEvent {

	public void event(WrapperPlayer wrapperPlayer);
}
