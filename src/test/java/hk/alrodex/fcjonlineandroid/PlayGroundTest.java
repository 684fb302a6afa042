/*
 * Robolectric tests of the practice screen. open walks Home's start dialog through to a PlayGround
 * built from the intent Home sends. typeKeys clicks the on-screen letter keys. Each test then
 * reads the correct, wrong and total counters, the toasts, and the hint and sound state. The last
 * test skips the screen and checks that Practice asks again for its word list after a response
 * that holds an incomplete word.
 */
package hk.alrodex.fcjonlineandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import hk.alrodex.fcjonlineandroid.model.Practice;
import hk.alrodex.fcjonlineandroid.model.Word;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayGroundTest extends AppTest {

    /** Chooses the method and exercise in Home's start dialog and opens the PlayGround it starts. */
    private static PlayGround open(int method, int exercise) throws Exception {
        Home home = startHome();
        home.findViewById(R.id.start_btn).performClick();
        AlertDialog dialog = dialogWith(R.id.exercise_list);
        ((Spinner) dialog.findViewById(R.id.input_list)).setSelection(method);
        waitFor(() -> true);
        ((Spinner) dialog.findViewById(R.id.exercise_list)).setSelection(exercise);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The intent Home tried to start is taken from Robolectric and used to build PlayGround,
        // so the screen gets the chosen method and exercise the way the system would pass them.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PlayGround play = Robolectric.buildActivity(PlayGround.class, intent).setup().get();
        // total reads "0" until the word list has loaded, so callers can read the counters as soon
        // as open returns; an exercise with no words would not get past this wait.
        waitFor(() -> !play.total.getText().toString().equals("0"));
        return play;
    }

    /**
     * Each letter maps to a key through key - 'A' into the id array, so 'A' clicks key1, "C"
     * clicks key3 and 'Y' clicks key25; any character outside A to Y indexes past the array and
     * throws.
     */
    private static void typeKeys(PlayGround play, String keys) {
        for (char key : keys.toCharArray()) {
            play.findViewById(new int[]{R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
                    R.id.key8, R.id.key9, R.id.key10, R.id.key11, R.id.key12, R.id.key13, R.id.key14, R.id.key15,
                    R.id.key16, R.id.key17, R.id.key18, R.id.key19, R.id.key20, R.id.key21, R.id.key22, R.id.key23,
                    R.id.key24, R.id.key25}[key - 'A']).performClick();
        }
    }

    @Test
    public void cangjieWordsAreJudgedAndCounted() throws Exception {
        // 倉頡入門: 日 A, 月 B, 明 AB, 木 D, 林 DD
        PlayGround play = open(0, 0);
        assertEquals("5", play.total.getText().toString());
        // Traced: "A" answers 日, and "C" misses 月, which is then passed over. "ABDDD" then answers
        // 明, 木 and 林 as AB, D and DD. That gives 4 correct of 5 and the finishing toast, and a
        // further key changes nothing.
        typeKeys(play, "A");
        assertEquals("1", play.correct.getText().toString());
        assertEquals(View.VISIBLE, play.training_success.getVisibility());
        typeKeys(play, "C");
        assertEquals("1", play.wrong.getText().toString());
        assertEquals(View.VISIBLE, play.training_fail.getVisibility());
        typeKeys(play, "ABDDD");
        assertEquals("4", play.correct.getText().toString());
        assertEquals("練習完成", ShadowToast.getTextOfLatestToast());
        typeKeys(play, "A");
        assertEquals("4", play.correct.getText().toString());

        // Reload clears both counters and starts again at 日, which a lone "A" answers once more.
        play.reload.performClick();
        assertEquals("0", play.correct.getText().toString());
        assertEquals("0", play.wrong.getText().toString());
        typeKeys(play, "A");
        assertEquals("1", play.correct.getText().toString());
    }

    @Test
    public void quickWordsAreJudgedOnTheirFirstAndLastRadicals() throws Exception {
        // 速成入門: 香 HDA, 港 EHBU, 電 MBWU, 車 JWJ, 學 HBND
        PlayGround play = open(1, 0);
        // Only the first and last letters of each code are typed: HA for 香, EU for 港, MU for 電, JJ
        // for 車 and HD for 學, and all five count as correct.
        typeKeys(play, "HAEUMUJJHD");
        assertEquals("5", play.correct.getText().toString());
        play.long_word.performClick();
        // The long_word dialog lists the words with their radicals and their full codes, not the
        // two letters that were typed.
        TextView list = dialogWith(android.R.id.message).findViewById(android.R.id.message);
        assertTrue(list.getText().toString().startsWith("香  竹日  HDA\n港  水山  EHBU"));
    }

    @Test
    public void hintsAndSoundSwitchAndAreKept() throws Exception {
        PlayGround play = open(0, 0);
        // Hints start hidden, and one press of long_hints shows the table.
        assertEquals(View.GONE, play.text_table.getVisibility());
        play.long_hints.performClick();
        assertEquals(View.VISIBLE, play.text_table.getVisibility());
        // Ion loads the picture once its placeholder is drawn; with hints on it is the word's image
        Bitmap shown = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Each check redraws the view's current drawable into the bitmap and reads its centre
        // pixel, so the wait ends only once a blue picture has replaced what was shown before.
        waitFor(() -> {
            play.training_text.getDrawable().draw(new Canvas(shown));
            return shown.getPixel(32, 32) == Color.BLUE;
        });

        assertTrue(play.key1.isSoundEffectsEnabled());
        play.sound.performClick();
        assertFalse(play.key1.isSoundEffectsEnabled());
        // A second PlayGround built from the same intent still shows hints and has sound off, and
        // the check on key25 shows the switch reached the last key, not only key1.
        PlayGround again = Robolectric.buildActivity(PlayGround.class, play.getIntent()).setup().get();
        assertEquals(View.VISIBLE, again.text_table.getVisibility());
        assertFalse(again.key25.isSoundEffectsEnabled());
    }

    @Test
    public void wordListThatFailsPartwayIsFetchedAgain() throws Exception {
        // word lacks codeen and its closing brace, and full adds both. So answers[0] ends with an
        // incomplete second word, while answers[1] holds two whole words.
        String word = "{\"id\":\"1\",\"name\":\"日\",\"order\":1,\"image\":\"a\",\"image_quick\":\"b\","
                + "\"image_black\":\"c\",\"code\":\"日\"", full = word + ",\"codeen\":\"A\"}";
        // the first answer's second word lacks its codeen
        String[] answers = {full + "," + word + "}", full + "," + full};
        // The counter is an array so the handler lambda can increment it. Each request takes the
        // next answer, and a third request would run past answers and throw inside the handler.
        int[] calls = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/practice/1", ex -> {
            byte[] body = ("{\"status\":\"succ\",\"words\":[" + answers[calls[0]++] + "]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Port 0 let the system pick a free port, and the property is set before
        // FCJOnlineAPI.getInstance is called below.
        System.setProperty("fcj.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        Practice practice = new Practice("1", "倉頡入門", "cangjie", true);
        practice.setFCJOnline(FCJOnlineAPI.getInstance(RuntimeEnvironment.getApplication()));
        // This callback must not run for the first, incomplete answer; the test waits for the
        // connection-error toast instead.
        practice.getWordList(list -> fail("a partial list was delivered"));
        waitFor(() -> "無法連接伺服器，請檢查網絡".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<ArrayList<Word>> delivered = new ArrayList<>();
        // The second request gets the complete answer, and a list of two words shows that the
        // failed fetch was not kept.
        practice.getWordList(delivered::add);
        waitFor(() -> !delivered.isEmpty());
        server.stop(0);
        assertEquals(2, delivered.get(0).size());
    }
}
