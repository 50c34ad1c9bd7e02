// The host's part for the tests: finds what a user would tap on the app's screens by the text it shows.
package host;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.contact.GenericContactItem;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.robolectric.Shadows;

public final class Find {
    private Find() {
    }

    /** The message list's row (conversation) of this name, or null while there is none. */
    public static View conversation(ListView rows, String name) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.im_main_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The work bench's cell (the view it listens on) that shows this name, or null. */
    public static View benchCell(View view, String name) {
        View title = view.findViewById(R.id.text_item);
        if (title != null && title.getParent() == view) {
            return name.equals(((TextView) title).getText().toString()) ? view.findViewById(R.id.ll_contaniner) : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = benchCell(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The received tasks' row (its position in the list) that shows this title, -1 while it shows none. */
    public static int taskRow(AdapterView<?> tasks, String title) {
        for (int i = 0; tasks.getAdapter() != null && i < tasks.getAdapter().getCount(); i++) {
            TextView shown = tasks.getAdapter().getView(i, null, tasks).findViewById(R.id.task_title);   // none in header, footers
            if (shown != null && title.equals(shown.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The file picker's row of that file name, -1 while it shows none. */
    public static int fileRow(ListView files, String name) {
        for (int i = 0; files.getAdapter() != null && i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            if (name.equals(((TextView) row.findViewById(R.id.filedialogitem_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The chat's "+" panel, opened: its entry (the view it listens on) of this name on the first page, or null. */
    public static View function(Activity chat, String name) {
        chat.findViewById(R.id.msg_add).performClick();
        ViewPager pager = chat.findViewById(R.id.gridviewpager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),     // it shows its first page
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        GridView grid = (GridView) pager.getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.tv_function_choice)).getText().toString())) {
                return item.findViewById(R.id.iv_function_choice);
            }
        }
        return null;
    }

    /** A contacts list's row of the department or member of that id, scrolled to and laid out as a screen shows it; null while none. */
    public static View contactRow(RecyclerView rows, String id) {
        FastItemAdapter adapter = (FastItemAdapter) rows.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getAdapterItemCount(); i++) {
            Object item = adapter.getAdapterItem(i);
            if (item instanceof GenericContactItem && ((GenericContactItem) item).data != null
                    && id.equals(((GenericContactItem) item).data.getId())) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                rows.scrollToPosition(i);
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 4000);
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }
}
