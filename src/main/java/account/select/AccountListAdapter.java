/*
 * Feeds a list of saved accounts to an Android list view, showing at most the first four, each row
 * with a username and a clear button. The first row adds the text of the string resource
 * ald_always_login after the name. Each clear button gets a DeleteClickListener that holds this
 * adapter and the row position. That listener opens a confirmation dialog whose
 * ConfirmDeleteListener removes the account from the store and from this list, then refreshes the
 * view.
 */
package account.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.sdk.GameSdkImpl;

import java.util.List;

import sdk.Account;
import app.util.ResourceUtil;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Both fields are package-visible because the delete listeners read the activity for dialogs
     * and the store, and edit accounts in place.
     */
    Activity activity;
    List<Account> accounts;

    public AccountListAdapter(Activity activity, List<Account> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // Null gives 0 rows, and more than four are cut to four, e.g. six accounts show only the
        // first four.
        return accounts == null ? 0 : (accounts.size() > 4 ? 4 : accounts.size());
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView clearButton;
        TextView usernameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Account account = accounts.get(position);

        ViewHolder viewHolder;
        // Inflates and caches the two child views only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bradalia_login_select_item, null);
            viewHolder = new ViewHolder();
            viewHolder.clearButton = (ImageView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_login_select_account_clear"));
            viewHolder.usernameView = (TextView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "gowan_login_select_account_username"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read on every bind, through the SDK's application context rather than the activity.
        String tip = GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_always_login"));
        // Only the first row is marked, e.g. "user1 (tip)"; every other row shows the bare name.
        if (position == 0) {
            viewHolder.usernameView.setText(account.getUserName() + " (" + tip + ")");
        } else {
            viewHolder.usernameView.setText(account.getUserName());
        }

        // A new listener on each bind, since a recycled row may now show a different position.
        viewHolder.clearButton.setOnClickListener(new DeleteClickListener(this, position));

        return convertView;
    }


}
