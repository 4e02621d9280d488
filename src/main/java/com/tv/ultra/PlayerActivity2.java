/*
 * Plays one live channel with LibVLC and shows its program guide, favorite state and on-screen
 * controls, with every server exchange going through the inner ChannelRequestTask. onCreate reads
 * the channel number, category and order from the launching intent, builds the stream address from
 * the shared application state, wires the focus and click handlers, sets the media and fires a
 * type 1 request whose completion starts playback. D-pad keys send type 2, 5 or 6 requests; each
 * task posts JSON in the background, then updates views, swaps the media or shows the controls on
 * the main thread. One Handler owns both delayed hide runnables, and onDestroy releases the player
 * and LibVLC, which onPostExecute checks for before touching them.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import app.media.Movie;
import app.media.Player2EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class PlayerActivity2 extends Activity {

    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public VLCVideoLayout videoLayout;
    /**
     * Current channel number kept as a string; every request parses it with Integer.parseInt, so a
     * missing or non-numeric "num2" extra throws. A successful up/down switch replaces it.
     */
    public String channelNum2;
    /**
     * Category and order default to 0 when the extras are absent; they are sent only with
     * next/previous channel requests.
     */
    public int category;
    public int order;
    public Movie movie;
    /**
     * Stream address in the form server/user/password/channel, rebuilt each time the channel
     * changes.
     */
    public String baseUrl;
    public TextView titleView, programView, descriptionView, programTitle1View, programTitle2View, programTitle3View;
    public TextView schedule1View, schedule2View, schedule3View, debugView;
    public ConstraintLayout controlsLayout;
    public LinearLayout guideLayout;
    public ProgressBar progressBar;
    public Button guideButton, favoritesButton;

    /**
     * Read once in onCreate and sent as "tz" with every guide request.
     */
    public String timeZoneId;
    public datos appState;

    /**
     * Created on the main thread in onCreate, so both runnables run on the UI thread; it is shared
     * by the focus listeners, the guide click and onPostExecute.
     */
    public Handler handler;
    public Runnable hideControlsRunnable, hideGuideRunnable;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player2);

        TimeZone defaultTimeZone = TimeZone.getDefault();
        timeZoneId = defaultTimeZone.getID();

        Intent intent = getIntent();
        channelNum2 = intent.getStringExtra("num2");
        category = intent.getIntExtra("cate", 0);
        order = intent.getIntExtra("orden", 0);
        String channelName2 = intent.getStringExtra("title");

        movie = (Movie) getIntent().getSerializableExtra("Movie");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appState = ((datos) this.getApplicationContext());
        // For example, server S, user U, password P and channel "7" give "S/U/P/7".
        baseUrl = appState.streamServer + "/" + appState.streamUser + "/" + appState.streamPassword + "/" + channelNum2;
        progressBar = findViewById(R.id.progressBar2);
        titleView = findViewById(R.id.titulo2);
        programView = findViewById(R.id.programa2);
        descriptionView = findViewById(R.id.desc_video);
        controlsLayout = findViewById(R.id.controles2);
        guideLayout = findViewById(R.id.p_guia);
        debugView = findViewById(R.id.debug);
        // Values are joined with <br> so that Html.fromHtml puts each one on its own line.
        String direccion = baseUrl + "<br>" +
                "num: " + channelNum2 + "<br>" +
                "cate: " + category + "<br>" +
                "user: " + appState.account + "<br>" +
                "orde: " + order;
        debugView.setText(Html.fromHtml(direccion));

        programTitle1View = findViewById(R.id.programaTitulo1);
        programTitle2View = findViewById(R.id.programaTitulo2);
        programTitle3View = findViewById(R.id.programaTitulo3);
        schedule1View = findViewById(R.id.programaHorario1);
        schedule2View = findViewById(R.id.programaHorario2);
        schedule3View = findViewById(R.id.programaHorario3);

        titleView.setText(channelName2);
        guideButton = findViewById(R.id.iguide);
        favoritesButton = findViewById(R.id.ifavorites);

        // Inicializar el Handler y el Runnable
        handler = new Handler();
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                controlsLayout.setVisibility(View.GONE);
            }
        };
        hideGuideRunnable = new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
            }
        };

        // Each focus gain first removes the pending hide and then posts a new one, so moving focus
        // between the two buttons keeps the controls up until 5 seconds after the last move.
        guideButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                guideButton.setBackgroundResource(R.color.gris);
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
            } else {
                guideButton.setBackgroundResource(R.color.transparente);
            }
        });

        favoritesButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                favoritesButton.setBackgroundResource(R.color.gris);
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
            } else {
                favoritesButton.setBackgroundResource(R.color.transparente);
            }
        });

        // Configurar OnClickListener para el botón iguide
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the guide cancels the pending controls hide, because the controls
                // are already gone, and starts a separate 5-second timer for the guide panel.
                controlsLayout.setVisibility(View.GONE);
                guideLayout.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideGuideRunnable, 5000);
            }
        });
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 toggles the favorite on the server; the "add" value in the reply picks
                // the star icon.
                new ChannelRequestTask(Integer.parseInt(channelNum2), 3).execute();
            }
        });
        // Focus starts on the guide button, which fires its focus listener and starts the 5-second
        // hide timer for the controls.
        guideButton.requestFocus();

        // Configuración de LibVLC
        libVlc = new LibVLC(this);
        libVlc.setUserAgent("Ultra Revamped", "Ultra Revamped");
        mediaPlayer = new MediaPlayer(libVlc);
        videoLayout = findViewById(R.id.videoLayout2);
        // onPostExecute runs on the main thread only after onCreate returns, so setMedia below has
        // already happened by the time this request calls play().
        new ChannelRequestTask(Integer.parseInt(channelNum2), 1).execute();
        mediaPlayer.attachViews(videoLayout, null, false, false);

        // Cargar el medio
        Uri uri = Uri.parse(baseUrl);
        final Media media = new Media(libVlc, uri);
        // The second argument false means decoding is not forced to hardware, so LibVLC can still
        // fall back to software.
        media.setHWDecoderEnabled(true, false); // Habilitar la aceleración por hardware
        mediaPlayer.setMedia(media);
        // The player keeps its own reference after setMedia, so releasing this handle only drops
        // the local one.
        media.release();
        mediaPlayer.getPlayerState();

        mediaPlayer.setEventListener(new Player2EventListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Liberar recursos del reproductor
        mediaPlayer.release();
        libVlc.release();
    }


    @Override
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case 19: // Tecla D-Pad Up (KEYCODE_DPAD_UP)
                titleView.setText("");
                programView.setText("");
                descriptionView.setText("");
                new ChannelRequestTask(Integer.parseInt(channelNum2), 5).execute();
                break;
            case 20: // Tecla D-Pad Down (KEYCODE_DPAD_DOWN)
                titleView.setText("");
                programView.setText("");
                descriptionView.setText("");
                new ChannelRequestTask(Integer.parseInt(channelNum2), 6).execute();
                break;
            case 23:
                new ChannelRequestTask(Integer.parseInt(channelNum2), 2).execute();
                break;
            default:
                // Para otras teclas, manejar de la manera predeterminada
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One task is created per request. requestType selects the endpoint, the request body and the
     * handling of the reply. Types 1 and 2 share an endpoint and a body and differ only in what
     * happens once the reply arrives.
     */
    public final class ChannelRequestTask extends AsyncTask<Void, Void, String> {
        public int channelNum;
        public int requestType; // 1: VideoPlay, 2: ToggleControls, 3: Favoritos, 5: Canal siguiente, 6: Canal anterior

        public ChannelRequestTask(int channelNum, int requestType) {
            this.channelNum = channelNum;
            this.requestType = requestType;
        }

        @Override
        public final String doInBackground(Void... voids) {
            HttpsURLConnection connection = null;
            String result = null;
            try {
                // Any type other than 1, 2, 3, 5 or 6 leaves this empty; new URL("") then throws
                // MalformedURLException, which is caught, and the result stays null.
                String url = "";
                if (requestType == 1 || requestType == 2) {
                    url = "https://admin.tvservice.example/xml5/canalEpg.php";
                } else if (requestType == 3) {
                    url = "https://admin.tvservice.example/xml5/FavoritesTv.php";
                } else if (requestType == 5) {
                    url = "https://admin.tvservice.example/xml5/SigCanal.php";
                } else if (requestType == 6) {
                    url = "https://admin.tvservice.example/xml5/AntCanal.php";
                }

                URL obj = new URL(url);

                connection = (HttpsURLConnection) obj.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);

                // Example bodies: type 1 or 2 gives {"num":7,"tz":...,"user":...}; type 3 sends
                // the channel under the key "chanell"; types 5 and 6 add "cate" and "orden".
                JSONObject jsonData = new JSONObject();
                if (requestType == 1 || requestType == 2) {
                    jsonData.put("num", channelNum);
                    jsonData.put("tz", timeZoneId);
                    jsonData.put("user", appState.account);
                } else if (requestType == 3) {
                    jsonData.put("chanell", channelNum);
                    jsonData.put("user", appState.account);
                }
                if (requestType == 5 || requestType == 6) {
                    jsonData.put("num", channelNum);
                    jsonData.put("cate", category);
                    jsonData.put("user", appState.account);
                    jsonData.put("orden", order);
                }

                String jsonDataString = jsonData.toString();

                // The body must be written before getInputStream is called, since reading the
                // reply sends the request.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonDataString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Lee la respuesta del servidor
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    result = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Null means no usable reply; onPostExecute skips parsing in that case.
            return result;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // The player and LibVLC are released once the screen is gone.
            if (isDestroyed()) {
                return;
            }

            if (requestType == 5 || requestType == 6) {
                //boton up/down
                if (result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);

                        // Valida que SigCanal sea numérico
                        jsonResponse.getInt("SigCanal");
                        channelNum2 = jsonResponse.getString("SigCanal");
                        // For example, SigCanal 12 gives "S/U/P/12" with the same server, user and
                        // password parts as in onCreate.
                        baseUrl = appState.streamServer + "/" + appState.streamUser + "/" + appState.streamPassword + "/" + jsonResponse.getInt("SigCanal");
                        String direccion = baseUrl + "<br>" +
                                "num: " + channelNum2 + "<br>" +
                                "cate: " + category + "<br>" +
                                "user: " + appState.account + "<br>" +
                                "orde: " + order;
                        debugView.setText(Html.fromHtml(direccion));
                        titleView.setText(jsonResponse.getString("SigName"));
                        // Cargar el medio
                        Uri uri = Uri.parse(baseUrl);
                        final Media media = new Media(libVlc, uri);
                        media.setHWDecoderEnabled(true, false); // Habilitar la aceleración por hardware
                        mediaPlayer.setMedia(media);
                        media.release();
                        // Playback of the new media starts only when this type 1 request
                        // completes, because that completion path is the one that calls play().
                        // The same request also loads the new channel's guide and favorite state.
                        new ChannelRequestTask(jsonResponse.getInt("SigCanal"), 1).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (requestType == 1 || requestType == 2) {
                            //boton ok o primera llamada
                            JSONArray epgArray = jsonResponse.getJSONArray("epg");
                            // A value of 1 shows the filled star icon, estrella2; any other value
                            // shows estrella1.
                            int favoritesResponse = jsonResponse.getInt("favorites");
                            if (favoritesResponse == 1) {
                                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                            } else {
                                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                            }

                            // Recorrer el JSONArray para extraer cada epg
                            for (int i = 0; i < epgArray.length(); i++) {
                                JSONObject epgObject = epgArray.getJSONObject(i);
                                String decodedTitle, tmptitle, tmpDescription, decodedDescription;
                                tmptitle = epgObject.getString("title");
                                tmpDescription = epgObject.getString("description");
                                // Flag 0 is Base64.DEFAULT. The bytes are turned into text with
                                // the platform default charset, which is UTF-8 on Android.
                                byte[] bytesTitle = Base64.decode(tmptitle, 0);
                                decodedTitle = new String(bytesTitle);
                                byte[] bytesDescrip = Base64.decode(tmpDescription, 0);
                                decodedDescription = new String(bytesDescrip);

                                String decodedDate;
                                decodedDate = epgObject.getString("start2");

                                if (i == 0) {
                                    String htmlString = "<b>" + decodedTitle + "</b> Schedule: <b>" + decodedDate + "<b>";
                                    programView.setText(Html.fromHtml(htmlString));
                                    descriptionView.setText(decodedDescription);

                                    programTitle1View.setText(decodedTitle);
                                    schedule1View.setText(decodedDate);
                                } else if (i == 1) {
                                    programTitle2View.setText(decodedTitle);
                                    schedule2View.setText(decodedDate);
                                } else if (i == 2) {
                                    programTitle3View.setText(decodedTitle);
                                    schedule3View.setText(decodedDate);
                                }
                            }
                        } else if (requestType == 3) {
                            // The test here is reversed compared with the guide reply, but it maps
                            // to the same icons: 0 gives estrella1 and any other value gives
                            // estrella2.
                            int favoritesResponse = jsonResponse.getInt("add");
                            if (favoritesResponse == 0) {
                                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                            } else {
                                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This runs even when the reply was null or failed to parse, so playback still
                // starts and the controls still appear without guide data.
                if (requestType == 1) {
                    mediaPlayer.play();
                } else if (requestType == 2) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    // Removing before posting restarts the 5-second timer, so only one hide is
                    // pending at a time.
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
            }
        }



    }


}
