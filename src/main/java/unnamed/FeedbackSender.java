/*
 * Posts a helper's comment on a card, together with the card's fields from RemoteApi.cardFields,
 * to the "feedback" path.
 */
package unnamed;

import android.app.Activity;

import java.util.Map;

/** Sends a helper's comment on a card to the report server (path "feedback"). */
public class FeedbackSender {
    private final RemoteApi remoteApi;

    public FeedbackSender(Activity activity, boolean envServer) {
        remoteApi = new RemoteApi(activity, envServer);
    }

    public void send(Card card, String languageCode, String email, String text) {
        Map<String, String> fields = RemoteApi.cardFields(card, languageCode, email);
        // Adding to the map relies on cardFields returning a map that can be changed.
        fields.put("text", text);
        remoteApi.post("feedback", fields, null);
    }
}
