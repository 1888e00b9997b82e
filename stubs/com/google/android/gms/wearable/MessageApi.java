// Stand-in for Google Play services (absent host): the Wear message API. sendMessage to the peer
// node hands a MessageEvent to every WearableListenerService the app's manifest declares.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {

    interface SendMessageResult extends Result {
    }

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
                                                 byte[] data);
}
