package com.ixlerio.common;

/**
 * The hooks a screen fills; the base classes call them in a fixed order once the view exists.
 */
public interface ViewInit {

	public void initViewFromXML();

	public void initData();

	public void fillView();

	public void initListener();
}
