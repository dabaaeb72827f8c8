package unnamed;

import android.app.Activity;

import java.util.Map;

/** Sends helper mode's recording of a card to the report server (path "report"). */
public class ReportSender {
    private final RemoteApi remoteApi;

    public ReportSender(Activity activity, boolean envServer) {
        remoteApi = new RemoteApi(activity, envServer);
    }

    public void send(Card card, String languageCode, String email, String recordingPath) {
        Map<String, String> fields = RemoteApi.cardFields(card, languageCode, email);
        remoteApi.post("report", fields, recordingPath);
    }
}
