/*
 * Posts a watch record to a backend endpoint on a background thread. The constructor captures the
 * user, video, duration, type, season and episode. doInBackground picks the endpoint by type,
 * sends the fields as a JSON body, and returns the response lines trimmed and joined. Any URL,
 * protocol, I/O or JSON error is printed and gives a null result. onPostExecute only calls the
 * superclass, so the response is not used here.
 */
package app.media;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoViewTask extends AsyncTask<Void, Void, String> {
    public int type;
    public int userId;
    public int videoId;
    public long duration;
    public int season;
    public int episode;

    public VideoViewTask(int userId, int videoId, long duration, int type, int season, int episode) {
        this.userId = userId;
        this.videoId = videoId;
        this.duration = duration;
        this.type = type;
        this.season = season;
        this.episode = episode;
    }

    // Posts the watched position; type 2 is a movie, type 3 a series episode
    @Override // android.os.AsyncTask
    public final String doInBackground(Void[] voidArr) {
        try {
            // Any type other than 2 or 3 leaves the address empty, so the URL constructor throws
            // MalformedURLException and the result is null.
            String str = "";
            if (this.type == 2) {
                str = "https://backend.example/xml5/Videos_vistos.php";
            } else if (this.type == 3) {
                str = "https://backend.example/xml5/Videos_vistos_series2.php";
            }
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(str).openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setDoOutput(true);
            // Season and episode are sent for both types, including movies.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("usuario", this.userId);
            jSONObject.put("video", this.videoId);
            jSONObject.put("duracion", this.duration);
            jSONObject.put("temporada", this.season);
            jSONObject.put("episodio", this.episode);
            String jSONObject2 = jSONObject.toString();
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            try {
                // The body is encoded to UTF-8 twice, once for the bytes and once for the length;
                // both calls give arrays of the same length.
                outputStream.write(jSONObject2.getBytes("utf-8"), 0, jSONObject2.getBytes("utf-8").length);
                // Closing the output finishes the request body before getInputStream reads the
                // response.
                if (outputStream != null) {
                    outputStream.close();
                }
                // For an error status, getInputStream throws an IOException, which the outer
                // handler turns into null.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "utf-8"));
                try {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            String sb2 = sb.toString();
                            bufferedReader.close();
                            return sb2;
                        }
                        // Lines are trimmed and joined with no separator, so "a\n  b" comes back
                        // as "ab".
                        sb.append(readLine.trim());
                    }
                } finally {
                    bufferedReader.close();
                }
            } catch (Throwable throwable) {
                if (outputStream != null) {
                    outputStream.close();
                }
                throw throwable;
            }
        } catch (MalformedURLException | ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(String str) {
        super.onPostExecute(str);
    }
}
