/*
 * Builds a ListView adapter for an image's comments from JSON, using four parallel lists indexed
 * alike: profile image URL, alias, formatted age and comment text. The constructor fills the lists
 * from the first payload, and update appends a later payload's entries after the existing ones.
 * clear empties all four lists, so calling clear before update replaces the rows, while update
 * alone extends them. getView reuses row views through a ViewHolder kept in each row's tag.
 * image_id is overwritten by every payload that is parsed.
 */
package jalrabex.ulooki.utility;

import android.app.Activity;
import android.content.Context;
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

    public class LazyAdapterComments extends BaseAdapter {

          private Activity activity;
          private ArrayList<String> UserProfileImageArray;
          private ArrayList<String> UserAliasArray;
          private ArrayList<String> PostingDaysOldArray;
          private ArrayList<String> CommentTextArray;
          private LayoutInflater inflatercomments=null;
          public ImageLoader imageLoader;
          int image_id;
          public static class ViewHolder{
              public ImageView profileimage;
              public TextView UserAlias;
              public TextView PostingDaysOld;
              public TextView CommentText;
          }
          public LazyAdapterComments(Activity a, String jsoncomments) throws JSONException {
              activity = a;
              inflatercomments=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              UserProfileImageArray=new ArrayList<String>();
              UserAliasArray=new ArrayList<String>();
              PostingDaysOldArray=new ArrayList<String>();
              CommentTextArray=new ArrayList<String>();
              // Reads "image_id", "count" and a "result" array, and a count larger than the array
              // throws JSONException. The age text combines DAYS_OLD and HMS_OLD through
              // UtilityCode.getImageAgeFinalString.
              JSONObject jsoncomment=new JSONObject(jsoncomments);
              image_id=jsoncomment.getInt("image_id");
              int comment_count=jsoncomment.getInt("count");
              for(int i=0;i<comment_count;i++) {
                  String userprofileimage = jsoncomment.getJSONArray("result").getJSONObject(i).getString("profimgloc");
                  UserProfileImageArray.add(userprofileimage);
                  String useralias = jsoncomment.getJSONArray("result").getJSONObject(i).getString("alias");
                  UserAliasArray.add(useralias);
                  String DAYS_Old = jsoncomment.getJSONArray("result").getJSONObject(i).getString("DAYS_OLD");
                  String HMS_Old = jsoncomment.getJSONArray("result").getJSONObject(i).getString("HMS_OLD");
                  PostingDaysOldArray.add(UtilityCode.getImageAgeFinalString(HMS_Old, DAYS_Old));
                  String commenttext = jsoncomment.getJSONArray("result").getJSONObject(i).getString("comment");
                  CommentTextArray.add(commenttext);
              }
              imageLoader=new ImageLoader(activity.getApplicationContext(), 50);
          }
         /**
          * Appends rather than replaces. With 3 comments held and a payload whose count is 2,
          * getCount becomes 5. The list view shows the new rows only once it is notified.
          */
         public void update(String jsoncomments) throws JSONException {
              JSONObject jsoncomment=new JSONObject(jsoncomments);
              image_id=jsoncomment.getInt("image_id");
              int comment_count=jsoncomment.getInt("count");
              for(int i=0;i<comment_count;i++) {
                  String userprofileimage = jsoncomment.getJSONArray("result").getJSONObject(i).getString("profimgloc");
                  UserProfileImageArray.add(userprofileimage);
                  String useralias = jsoncomment.getJSONArray("result").getJSONObject(i).getString("alias");
                  UserAliasArray.add(useralias);
                    // Here the age comes from HMS_OLD alone via getImageAgeString, while the
                    // constructor also passes DAYS_OLD.
                    String HMS_OLD = jsoncomment.getJSONArray("result").getJSONObject(i).getString("HMS_OLD");
                    PostingDaysOldArray.add(UtilityCode.getImageAgeString(HMS_OLD));

                  String commenttext = jsoncomment.getJSONArray("result").getJSONObject(i).getString("comment");
                  CommentTextArray.add(commenttext);
              }
          }

          /**
           * The row count follows the comment text list, which is kept the same length as the
           * other three.
           */
          public int getCount() {
              return CommentTextArray.size();
          }
         /**
          * Empties all four lists together so they stay aligned. image_id keeps its last value.
          */
         public void clear() {
              UserProfileImageArray.clear();
              UserAliasArray.clear();
              PostingDaysOldArray.clear();
              CommentTextArray.clear();
          }
          /**
           * No item object is exposed, and getItemId simply echoes the position.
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
                  // A fresh row is inflated and its four views are looked up once. A recycled row
                  // returns the ViewHolder stored in its tag, which skips findViewById.
                  if(convertView==null) {
                      vi = inflatercomments.inflate(R.layout.comment_list_item, null);

                      holder = new ViewHolder();

                      holder.profileimage = (ImageView) vi.findViewById(R.id.profileimage);
                      holder.UserAlias = (TextView) vi.findViewById(R.id.UserAlias);
                      holder.PostingDaysOld = (TextView) vi.findViewById(R.id.PostingDaysOld);
                      holder.CommentText = (TextView) vi.findViewById(R.id.CommentText);
                      vi.setTag(holder);
                  }
                  else {
                      holder=(ViewHolder)vi.getTag();
                  }

              // The text fields are reassigned on each call, so a recycled row never shows the
              // previous position's text. The image tag records the URL this row shows.
              holder.profileimage.setTag(UserProfileImageArray.get(position));
              holder.UserAlias.setText("("+UserAliasArray.get(position)+")");
              holder.PostingDaysOld.setText(PostingDaysOldArray.get(position));
              holder.CommentText.setText(CommentTextArray.get(position));
              // An empty URL skips loading, so a recycled row can keep the image it showed before.
              if(!UserProfileImageArray.get(position).equals("") && !UserProfileImageArray.get(position).equals(null)) {
                  imageLoader.DisplayImage(UserProfileImageArray.get(position), activity, holder.profileimage, null);
              }
              return vi;
          }
        }
