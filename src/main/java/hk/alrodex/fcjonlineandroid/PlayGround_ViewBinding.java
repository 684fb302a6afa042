/*
 * Connects the views of a PlayGround layout to the matching fields of a PlayGround object, and
 * later detaches them. The constructor takes a target and a root view, looks up each of the 36
 * child views by resource id under that root, and stores it in the target's field. unbind sets
 * those same fields back to null. The held target reference is the only state shared between the
 * two calls, and unbind may run only once after construction.
 */
package hk.alrodex.fcjonlineandroid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * T may be any subclass of PlayGround, but only fields reachable through PlayGround's declarations
 * are assigned here.
 */
public class PlayGround_ViewBinding<T extends PlayGround> implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    /**
     * Must be called on the UI thread, with source being the inflated root that contains every id
     * below. Fields are filled in the order listed, so a failed lookup partway through leaves the
     * earlier fields already assigned.
     */
    @UiThread
    public PlayGround_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent under source, or when the view found
        // is not of the requested class. The quoted field description is used only in that error
        // message.
        target.correct = Utils.findRequiredViewAsType(source, R.id.correct, "field 'correct'", TextView.class);
        target.wrong = Utils.findRequiredViewAsType(source, R.id.wrong, "field 'wrong'", TextView.class);
        target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
        // From here on every binding is an ImageView, so changing one of these views to another
        // class in the layout makes the lookup fail at bind time.
        target.training_text = Utils.findRequiredViewAsType(source, R.id.training_text, "field 'training_text'", ImageView.class);
        target.training_success = Utils.findRequiredViewAsType(source, R.id.training_success, "field 'training_success'", ImageView.class);
        target.training_fail = Utils.findRequiredViewAsType(source, R.id.training_fail, "field 'training_fail'", ImageView.class);
        target.sound = Utils.findRequiredViewAsType(source, R.id.sound, "field 'sound'", ImageView.class);
        target.reload = Utils.findRequiredViewAsType(source, R.id.reload, "field 'reload'", ImageView.class);
        target.long_hints = Utils.findRequiredViewAsType(source, R.id.long_hints, "field 'long_hints'", ImageView.class);
        target.text_table = Utils.findRequiredViewAsType(source, R.id.text_table, "field 'text_table'", ImageView.class);
        target.long_word = Utils.findRequiredViewAsType(source, R.id.long_word, "field 'long_word'", ImageView.class);
        // The 25 key views follow one pattern, with keyN bound from R.id.keyN; adding a key needs
        // a line here and a matching null in unbind.
        target.key1 = Utils.findRequiredViewAsType(source, R.id.key1, "field 'key1'", ImageView.class);
        target.key2 = Utils.findRequiredViewAsType(source, R.id.key2, "field 'key2'", ImageView.class);
        target.key3 = Utils.findRequiredViewAsType(source, R.id.key3, "field 'key3'", ImageView.class);
        target.key4 = Utils.findRequiredViewAsType(source, R.id.key4, "field 'key4'", ImageView.class);
        target.key5 = Utils.findRequiredViewAsType(source, R.id.key5, "field 'key5'", ImageView.class);
        target.key6 = Utils.findRequiredViewAsType(source, R.id.key6, "field 'key6'", ImageView.class);
        target.key7 = Utils.findRequiredViewAsType(source, R.id.key7, "field 'key7'", ImageView.class);
        target.key8 = Utils.findRequiredViewAsType(source, R.id.key8, "field 'key8'", ImageView.class);
        target.key9 = Utils.findRequiredViewAsType(source, R.id.key9, "field 'key9'", ImageView.class);
        target.key10 = Utils.findRequiredViewAsType(source, R.id.key10, "field 'key10'", ImageView.class);
        target.key11 = Utils.findRequiredViewAsType(source, R.id.key11, "field 'key11'", ImageView.class);
        target.key12 = Utils.findRequiredViewAsType(source, R.id.key12, "field 'key12'", ImageView.class);
        target.key13 = Utils.findRequiredViewAsType(source, R.id.key13, "field 'key13'", ImageView.class);
        target.key14 = Utils.findRequiredViewAsType(source, R.id.key14, "field 'key14'", ImageView.class);
        target.key15 = Utils.findRequiredViewAsType(source, R.id.key15, "field 'key15'", ImageView.class);
        target.key16 = Utils.findRequiredViewAsType(source, R.id.key16, "field 'key16'", ImageView.class);
        target.key17 = Utils.findRequiredViewAsType(source, R.id.key17, "field 'key17'", ImageView.class);
        target.key18 = Utils.findRequiredViewAsType(source, R.id.key18, "field 'key18'", ImageView.class);
        target.key19 = Utils.findRequiredViewAsType(source, R.id.key19, "field 'key19'", ImageView.class);
        target.key20 = Utils.findRequiredViewAsType(source, R.id.key20, "field 'key20'", ImageView.class);
        target.key21 = Utils.findRequiredViewAsType(source, R.id.key21, "field 'key21'", ImageView.class);
        target.key22 = Utils.findRequiredViewAsType(source, R.id.key22, "field 'key22'", ImageView.class);
        target.key23 = Utils.findRequiredViewAsType(source, R.id.key23, "field 'key23'", ImageView.class);
        target.key24 = Utils.findRequiredViewAsType(source, R.id.key24, "field 'key24'", ImageView.class);
        target.key25 = Utils.findRequiredViewAsType(source, R.id.key25, "field 'key25'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Reading the field into a local and checking it first makes a second call fail fast
        // instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each view field lets the target outlive its layout without keeping the view
        // hierarchy reachable through it.
        target.correct = null;
        target.wrong = null;
        target.total = null;
        target.training_text = null;
        target.training_success = null;
        target.training_fail = null;
        target.sound = null;
        target.reload = null;
        target.long_hints = null;
        target.text_table = null;
        target.long_word = null;
        target.key1 = null;
        target.key2 = null;
        target.key3 = null;
        target.key4 = null;
        target.key5 = null;
        target.key6 = null;
        target.key7 = null;
        target.key8 = null;
        target.key9 = null;
        target.key10 = null;
        target.key11 = null;
        target.key12 = null;
        target.key13 = null;
        target.key14 = null;
        target.key15 = null;
        target.key16 = null;
        target.key17 = null;
        target.key18 = null;
        target.key19 = null;
        target.key20 = null;
        target.key21 = null;
        target.key22 = null;
        target.key23 = null;
        target.key24 = null;
        target.key25 = null;

        // Cleared last, after the fields, so this assignment is what makes the check above throw
        // on any later call.
        this.target = null;
    }
}
