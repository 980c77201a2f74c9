/*
 * Callback a host activity implements to receive events forwarded by BaseFragment.sendToActivity.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;

public interface IEventHandler {
	void handlerFragmentEvent(int requestCode, Bundle data, int errCode);
}
