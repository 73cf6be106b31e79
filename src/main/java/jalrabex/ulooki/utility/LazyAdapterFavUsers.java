/*
 * Turns a JSON list of favorite users into a ListView adapter whose rows show a profile image and
 * alias for each user. The constructor fills three parallel lists indexed by position, which
 * getView, getCount and the getters read. removeFavUser asks FavoriteUserService to remove the
 * favorite, then deletes that index from every list so their lengths stay equal.
 */
package jalrabex.ulooki.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.R;
import jalrabex.ulooki.services.FavoriteUserService;

public class LazyAdapterFavUsers extends BaseAdapter {

    private Activity activity;
    /**
     * The same index in UserAliasArray and UserKeyFav refers to the same user.
     */
    private ArrayList<String> UserProfileImageArray;
    private ArrayList<String> UserAliasArray;
    private ArrayList<String> UserKeyFav;
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    int image_id;
    public static class ViewHolder{
        public ImageView profileimage;
        public TextView UserAlias;
    }
    public LazyAdapterFavUsers(Activity a, String jsonusers) throws JSONException {
        activity = a;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UserProfileImageArray=new ArrayList<String>();
        UserAliasArray=new ArrayList<String>();
        UserKeyFav=new ArrayList<String>();
        // Expects "count" and a "result" array whose entries hold profimgloc, alias and
        // user_key_fav. A count above the array length throws JSONException. With count 3, each
        // list gets three entries in result order.
        JSONObject jsonuserlist=new JSONObject(jsonusers);
        int count=jsonuserlist.getInt("count");
        for(int i=0;i<count;i++) {
            String userprofileimage=jsonuserlist.getJSONArray("result").getJSONObject(i).getString("profimgloc");
            UserProfileImageArray.add(userprofileimage);
            String useralias=jsonuserlist.getJSONArray("result").getJSONObject(i).getString("alias");
            UserAliasArray.add(useralias);
            String user_key_fav=jsonuserlist.getJSONArray("result").getJSONObject(i).getString("user_key_fav");
            UserKeyFav.add(user_key_fav);
        }
        imageLoader=new ImageLoader(activity.getApplicationContext(), 50);
    }
    /**
     * The key goes into the intent before the lists shrink, because removing first would target
     * the user that moves into this position. No change notification is sent here.
     */
    public void removeFavUser(int position) {
        Intent myService2 = new Intent(activity.getApplicationContext(),FavoriteUserService.class);
        myService2.putExtra("action","remove_favorite_user");
        myService2.putExtra("user_key",UserKeyFav.get(position));
        activity.startService(myService2);

        UserProfileImageArray.remove(position);
        UserAliasArray.remove(position);
        UserKeyFav.remove(position);

    }
    public String getUserKeyFav(int position) {
        return UserKeyFav.get(position);
    }
    public String getAliasFav(int position) {
        return UserAliasArray.get(position);
    }
    public String getUserProfileUrlFav(int position) {return UserProfileImageArray.get(position);}
    /**
     * The row count comes from the alias list, which has the same length as the other two lists.
     */
    public int getCount() {
        return UserAliasArray.size();
    }

    /**
     * Rows expose no item object, so callers read data through the position-based getters.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
            // Each call inflates a new row, ignoring convertView, and builds a fresh ViewHolder.
            vi=inflater.inflate(R.layout.fav_user_list_item, null);
            holder=new ViewHolder();
            holder.profileimage=(ImageView)vi.findViewById(R.id.profileimagefav);;
            holder.UserAlias=(TextView)vi.findViewById(R.id.UserAliasfav);;
            vi.setTag(holder);
        // The image view's tag holds the URL of the image this row shows.
        holder.profileimage.setTag(UserProfileImageArray.get(position));
        holder.UserAlias.setText(UserAliasArray.get(position));
        // An empty URL is skipped, so no image load starts for that row.
        if(!UserProfileImageArray.get(position).equals("") && !UserProfileImageArray.get(position).equals(null)) {
            imageLoader.DisplayImage(UserProfileImageArray.get(position), activity, holder.profileimage,null);
        }
        return vi;
    }
}
