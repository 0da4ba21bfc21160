package com.brareno.ui.activity.login;

/** GamePlayLogin at the DMQ endpoint (global login_dmq); PPImpl falls back to loginByGuest_share_tq on its failure. */
public class GamePlayLogin_DMQ extends GamePlayLogin {
	@Override
	protected boolean isDmq() {
		return true;
	}
}
