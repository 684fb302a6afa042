/*
 * Runs a typing drill: it loads the chosen exercise's words, shows one word's image at a time, and
 * lets 25 radical keys build the answer code. Home passes is_quick and list_no. The practice list
 * is filtered to that method, and list_no indexes the filtered list. Pressed radicals collect in
 * input until it is as long as the current word's code; then the word is judged, counted and
 * cleared, and current moves on. restart() resets all of this, and showSettings() applies the hint
 * and mute settings kept in LStorage.
 */
package hk.alrodex.fcjonlineandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.koushikdutta.ion.Ion;

import hk.alrodex.fcjonlineandroid.async.GetPracticeListCallback;
import hk.alrodex.fcjonlineandroid.async.GetWordListCallback;
import hk.alrodex.fcjonlineandroid.model.Practice;
import hk.alrodex.fcjonlineandroid.model.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.obvirix.android.LStorage;

public class PlayGround extends AppCompatActivity {
    // the radicals of the keys A to Y
    private static final String RADICALS = "日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜";

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.correct) TextView correct;
    @BindView(R.id.wrong) TextView wrong;
    @BindView(R.id.total) TextView total;
    @BindView(R.id.training_text) ImageView training_text;
    @BindView(R.id.training_success) ImageView training_success;
    @BindView(R.id.training_fail) ImageView training_fail;
    @BindView(R.id.sound) ImageView sound;
    @BindView(R.id.reload) ImageView reload;
    @BindView(R.id.long_hints) ImageView long_hints;
    @BindView(R.id.text_table) ImageView text_table;
    @BindView(R.id.long_word) ImageView long_word;
    @BindView(R.id.key1) ImageView key1;
    @BindView(R.id.key2) ImageView key2;
    @BindView(R.id.key3) ImageView key3;
    @BindView(R.id.key4) ImageView key4;
    @BindView(R.id.key5) ImageView key5;
    @BindView(R.id.key6) ImageView key6;
    @BindView(R.id.key7) ImageView key7;
    @BindView(R.id.key8) ImageView key8;
    @BindView(R.id.key9) ImageView key9;
    @BindView(R.id.key10) ImageView key10;
    @BindView(R.id.key11) ImageView key11;
    @BindView(R.id.key12) ImageView key12;
    @BindView(R.id.key13) ImageView key13;
    @BindView(R.id.key14) ImageView key14;
    @BindView(R.id.key15) ImageView key15;
    @BindView(R.id.key16) ImageView key16;
    @BindView(R.id.key17) ImageView key17;
    @BindView(R.id.key18) ImageView key18;
    @BindView(R.id.key19) ImageView key19;
    @BindView(R.id.key20) ImageView key20;
    @BindView(R.id.key21) ImageView key21;
    @BindView(R.id.key22) ImageView key22;
    @BindView(R.id.key23) ImageView key23;
    @BindView(R.id.key24) ImageView key24;
    @BindView(R.id.key25) ImageView key25;

    private Context ctx;
    private FCJOnlineAPI fcjOnline;
    private LoadingBox loading;

    /**
     * The 25 key views are in RADICALS order, so keys[i] types RADICALS.charAt(i).
     */
    private ImageView[] keys;
    /**
     * is_quick chooses the quick-method code and image over the full ones. hints swaps the plain
     * word image for the method's image and shows text_table. mute silences the key click sounds.
     */
    private boolean is_quick, hints, mute;

    /**
     * Null until the word list loads. Every handler that reads it first checks for null.
     */
    private ArrayList<Word> wordList;
    /**
     * current indexes wordList and equals its size once the drill is finished. The two counts
     * mirror the correct and wrong views.
     */
    private int current, correct_count, wrong_count;
    /**
     * Holds the radicals typed so far for the current word. It is cleared when the word is judged.
     */
    private String input = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playground);
        // Must run before anything touches the bound views.
        ButterKnife.bind(this);

        ctx = this;
        fcjOnline = FCJOnlineAPI.getInstance(this);
        loading = new LoadingBox(ctx);

        is_quick = getIntent().getBooleanExtra("is_quick", false);
        final int list_no = getIntent().getIntExtra("list_no", 0);
        hints = LStorage.getBoolean(ctx, "hints");
        mute = LStorage.getBoolean(ctx, "mute");

        keys = new ImageView[]{key1, key2, key3, key4, key5, key6, key7, key8, key9, key10, key11, key12, key13,
                key14, key15, key16, key17, key18, key19, key20, key21, key22, key23, key24, key25};
        // keys and RADICALS both hold 25 entries, so charAt(i) stays in range. Each listener
        // captures its own radical.
        for (int i = 0; i < keys.length; i++) {
            final char radical = RADICALS.charAt(i);
            keys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type(radical);
                }
            });
        }
        // Applied once here and again after each toggle.
        showSettings();

        long_hints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hints = !hints;
                LStorage.store(ctx, "hints", hints);
                showSettings();
                // Redraws the current word so the new image choice shows at once.
                showWord();
            }
        });

        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mute = !mute;
                LStorage.store(ctx, "mute", mute);
                showSettings();
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });

        long_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordList();
            }
        });

        // The dialog stays up across both requests. It is hidden when the words arrive or when the
        // practice list fails.
        loading.show();
        fcjOnline.getPracticeList(new GetPracticeListCallback() {
            @Override
            public void action(ArrayList<Practice> practiceList) {
                // the exercises of the chosen method, as Home's dialog listed them
                ArrayList<Practice> exercises = new ArrayList<>();
                // For example, with is_quick set and practices [cangjie A, quick B, quick C],
                // list_no 1 picks C.
                for (Practice p : practiceList) {
                    if (is_quick ? p.isQuick() : p.isCangjie()) {
                        exercises.add(p);
                    }
                }
                Practice practice = exercises.get(list_no);
                practice.setFCJOnline(fcjOnline);
                practice.getWordList(new GetWordListCallback() {
                    @Override
                    public void action(ArrayList<Word> words) {
                        loading.hide();
                        // The words are copied before sorting, so the list passed in keeps its own
                        // order.
                        wordList = new ArrayList<>(words);
                        Collections.sort(wordList, new Comparator<Word>() {
                            @Override
                            public int compare(Word a, Word b) {
                                // Sorts in ascending getOrder(); for example, orders 3, 1, 2
                                // become 1, 2, 3.
                                return a.getOrder() - b.getOrder();
                            }
                        });
                        total.setText(String.valueOf(wordList.size()));
                        // Starts at the first word with zeroed counts.
                        restart();
                    }
                });
            }

            @Override
            public void error() {
                loading.hide();
                // getPracticeList calls error() both for a failed request and for a non-succ
                // status.
                Toast.makeText(ctx, "無法讀取字表，請檢查網絡", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSettings() {
        long_hints.setImageResource(hints ? R.drawable.hints_on : R.drawable.hints_off);
        text_table.setVisibility(hints ? View.VISIBLE : View.GONE);
        sound.setImageResource(mute ? R.drawable.sound_off : R.drawable.sound_on);
        for (ImageView key : keys) {
            // Each key is a view with its own click sound, so mute turns off the sound for every
            // key.
            key.setSoundEffectsEnabled(!mute);
        }
    }

    /**
     * Used by the first load and by the reload button. It does not fetch again; it replays the
     * loaded list from the first word.
     */
    private void restart() {
        current = 0;
        correct_count = 0;
        wrong_count = 0;
        input = "";
        correct.setText("0");
        wrong.setText("0");
        training_success.setVisibility(View.GONE);
        training_fail.setVisibility(View.GONE);
        showWord();
    }

    private void showWord() {
        // There is nothing to draw before the list loads or after the last word, so the last image
        // stays.
        if (wordList == null || current >= wordList.size()) {
            return;
        }
        Word word = wordList.get(current);
        // Without hints the plain image is shown. With hints, the quick-method or full-method
        // image is shown, following is_quick.
        String image = word.getImageBlack();
        if (hints) {
            image = is_quick ? word.getImageQuick() : word.getImage();
        }
        Ion.with(training_text).load(image);
    }

    private void type(char radical) {
        // Key presses do nothing before the list loads or after the last word.
        if (wordList == null || current >= wordList.size()) {
            return;
        }
        input += radical;
        String code = wordList.get(current).getCode(is_quick);
        // Judging waits until input is as long as the code. For example, with a two-radical code
        // the first press only records its radical.
        if (input.length() < code.length()) {
            return;
        }

        // A wrong early radical is caught only when the length is reached. For example, with a
        // two-radical code, a wrong first press is counted only after the second press.
        boolean right = input.equals(code);
        if (right) {
            correct_count++;
            correct.setText(String.valueOf(correct_count));
        } else {
            wrong_count++;
            wrong.setText(String.valueOf(wrong_count));
        }
        // After each judgement only one of the two marks is visible.
        training_success.setVisibility(right ? View.VISIBLE : View.GONE);
        training_fail.setVisibility(right ? View.GONE : View.VISIBLE);

        input = "";
        current++;
        // Reaching the size ends the drill. The toast shows once, and the last word's image stays
        // until restart.
        if (current == wordList.size()) {
            Toast.makeText(ctx, "練習完成", Toast.LENGTH_LONG).show();
        } else {
            showWord();
        }
    }

    private void showWordList() {
        if (wordList == null) {
            return;
        }
        // Lists every word in sorted order, with its code for the current method and getCodeEN(),
        // separated by two spaces, one word per line. trim() drops the final newline.
        StringBuilder text = new StringBuilder();
        for (Word word : wordList) {
            text.append(word.getName()).append("  ").append(word.getCode(is_quick)).append("  ")
                    .append(word.getCodeEN()).append("\n");
        }
        new AlertDialog.Builder(ctx).setMessage(text.toString().trim()).setNegativeButton("確定", null).show();
    }
}
