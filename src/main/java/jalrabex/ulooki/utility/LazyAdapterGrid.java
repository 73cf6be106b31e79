/*
 * Backs a grid of image tiles with parallel lists that hold one entry per image at the same index
 * in every list. AddImage, removeitem and clearArrays each touch all the lists together, which
 * keeps them aligned. getView inflates or reuses a tile and fills its labels from the current
 * query type and the labels_on flag. It then hands the thumbnail and profile picture to image
 * loaders, and when the last position is drawn it asks the OnLoadMore callback for more items.
 * getJsonData writes the held entries out as a JSON string, and updateData swaps the query type
 * that getView reads.
 */
package jalrabex.ulooki.utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import jalrabex.ulooki.R;
import jalrabex.ulooki.utility.UtilityCode.QueryType;

public class LazyAdapterGrid extends BaseAdapter {

	private Activity activity;
	/**
	 * Index i of each of these lists describes the same image, and getCount reads only
	 * ImgThumbURLs, so every list must grow and shrink together.
	 */
	public ArrayList<Integer> id;
	public ArrayList<String> ImgThumbURLs;
	public ArrayList<String> ImgURLs;
	public ArrayList<String> ImgTitles;
	public ArrayList<String> ImgAge;
	public ArrayList<String> ImgUserKey;
	public ArrayList<String> ImgUserAlias;
	public ArrayList<String> ImgUserProfileUrl;
	public ArrayList<Float> ImgRating;
	public ArrayList<Integer> ImgViews;
	public ArrayList<Float> ImgDistance;
	public ArrayList<Integer> ImgCommentCount;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader1;
	public ImageLoader imageLoader2;
	public ImageLoader imageLoaderP;
	/**
	 * Chooses the thumbnail loader for the next getView call; only 0 and 1 lead to a load, and any
	 * other value skips the thumbnail.
	 */
	public int FlipFlop = 0;
	/**
	 * When false, getView hides the labels, rating bar and profile picture and loads only the
	 * thumbnail.
	 */
	public boolean labels_on = true;

	private OnLoadMore onloadmore;
	/**
	 * Invoked from getView with the current item count once the last position is drawn, e.g. 24
	 * items gives onloadmoreevent(24).
	 */
	public interface OnLoadMore{
		public void onloadmoreevent(int itemcount);
	}

	/**
	 * Picks the top label that getView shows and whether the item limit in getView applies.
	 */
	private QueryType QUERY_TYPE;
	
	public LazyAdapterGrid(OnLoadMore _onloadmore, Activity _activity, QueryType _QUERY_TYPE) {
		onloadmore = _onloadmore;
		activity = _activity;
		id = new ArrayList<Integer>();
		ImgThumbURLs = new ArrayList<String>();
		ImgURLs = new ArrayList<String>();
		ImgTitles = new ArrayList<String>();
		ImgUserKey = new ArrayList<String>();
		ImgUserAlias = new ArrayList<String>();
		ImgUserProfileUrl = new ArrayList<String>();
		ImgRating = new ArrayList<Float>();
		ImgViews = new ArrayList<Integer>();
		ImgAge = new ArrayList<String>();
		ImgDistance = new ArrayList<Float>();
		ImgCommentCount = new ArrayList<Integer>();
		QUERY_TYPE = _QUERY_TYPE;

		// Each adapter keeps the inflater of its own activity.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first two loaders take turns on thumbnails; the third is used only for profile
		// pictures.
		imageLoader1=new ImageLoader(activity.getApplicationContext(), 100);
		imageLoader2=new ImageLoader(activity.getApplicationContext(), 100);
		imageLoaderP=new ImageLoader(activity.getApplicationContext(), 100);

	}

	/**
	 * Appends one entry to the end of every list; note that CommentCount comes before imgage in
	 * the parameters. Duplicate ids are accepted.
	 */
	public void AddImage(int _id, String imgthumburl, String imgurl, String imgtitles,String imguserkey, 
			String imguseralias, String imguserprofileurl,float imgrating,int imgviews,int CommentCount, String imgage, float imgdistance) {
		id.add(_id);
		ImgThumbURLs.add(imgthumburl);
		ImgURLs.add(imgurl);
		ImgTitles.add(imgtitles);
		ImgUserKey.add(imguserkey);
		ImgUserAlias.add(imguseralias);
		ImgUserProfileUrl.add(imguserprofileurl);
		ImgRating.add(imgrating);
		ImgViews.add(imgviews);
		ImgAge.add(imgage);
		ImgDistance.add(imgdistance);
		ImgCommentCount.add(CommentCount);

	}
	
	/**
	 * Finds the first entry with this id and drops that index from every list; an unknown id
	 * leaves all lists unchanged, and with duplicate ids only the first goes. item_index is an
	 * int, so remove picks the by-index overload rather than removing an Integer value.
	 */
	public void removeitem(int _id){
		int item_index = id.indexOf(_id);
		if(item_index >=0){
			id.remove(item_index);
			ImgThumbURLs.remove(item_index);
			ImgURLs.remove(item_index);
			ImgTitles.remove(item_index);
			ImgUserKey.remove(item_index);
			ImgUserAlias.remove(item_index);
			ImgUserProfileUrl.remove(item_index);
			ImgRating.remove(item_index);
			ImgViews.remove(item_index);
			ImgAge.remove(item_index);
			ImgDistance.remove(item_index);
			ImgCommentCount.remove(item_index);
		}
	}
	
	/**
	 * Numbers are written as quoted text, e.g. id 42 gives "image_id":"42", and an empty adapter
	 * gives {"count":"0","result":[]}.
	 */
	public String getJsonData() throws JSONException{
		JSONObject jo = new JSONObject();
		StringBuilder SB = new StringBuilder();
		SB.append("{\"count\":\"");SB.append(getCount());SB.append("\",\"result\":[");
		for(int j=0;j<getCount();j++){
			SB.append("{");
				SB.append("\"image_id\":\"");SB.append(id.get(j));SB.append("\",");

				// The title goes through JSONObject so its quotes and backslashes come out
				// escaped. Cutting off the outer braces leaves a bare "where_are_you_text":"..."
				// pair to splice in. The same object is reused, and put replaces the key, so it
				// holds one pair each pass.
				jo.put("where_are_you_text", ImgTitles.get(j));
				String pair = jo.toString();
				SB.append(pair, 1, pair.length() - 1);SB.append(",");

				// The other texts are quoted and escaped by JSONObject.quote.
				SB.append("\"user_key\":");SB.append(JSONObject.quote(ImgUserKey.get(j)));SB.append(",");
				SB.append("\"alias\":");SB.append(JSONObject.quote(ImgUserAlias.get(j)));SB.append(",");
				SB.append("\"profimgloc\":");SB.append(JSONObject.quote(ImgUserProfileUrl.get(j)));SB.append(",");

				SB.append("\"img_url\":");SB.append(JSONObject.quote(ImgURLs.get(j)));SB.append(",");
				// Rating, views and distance are appended through their toString, e.g. 3.5f gives
				// "rating":"3.5".
				SB.append("\"rating\":\"");SB.append(ImgRating.get(j));SB.append("\",");
				SB.append("\"views\":\"");SB.append(ImgViews.get(j));SB.append("\",");
				SB.append("\"HMS_OLD\":\"");SB.append(ImgAge.get(j));SB.append("\",");
				SB.append("\"distance\":\"");SB.append(ImgDistance.get(j));SB.append("\",");
				SB.append("\"comment_count\":\"");SB.append(ImgCommentCount.get(j));SB.append("\"");
			SB.append("}");
			// The comma goes only between objects, so the last object in the array has none.
			if(j < getCount()-1){
				SB.append(",");
			}
		}
		SB.append("]}");
		return SB.toString();
	}
	
	/**
	 * Changes only the query type; the lists stay as they are, and nothing here calls
	 * notifyDataSetChanged, so tiles pick up the new type only when they are drawn again.
	 */
	public void updateData(QueryType _QUERY_TYPE){
		QUERY_TYPE = _QUERY_TYPE;
	}

	@Override
	public int getCount() {
		return ImgThumbURLs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read entries through getImageId and the user
		// getters instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Widens the stored Integer to long; a position outside the lists throws
	 * IndexOutOfBoundsException.
	 */
	public long getImageId(int position) {
		return id.get(position);
	}
	
	public String getUserKey(int position) {
		return ImgUserKey.get(position);
	}
	public String getUserAlias(int position) {
		return ImgUserAlias.get(position);
	}
	public String getUserProfileUrl(int position) {
		return ImgUserProfileUrl.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		// A fresh tile is inflated only when no recycled view is offered; its child views are
		// cached in a ViewHolder tag so reuse skips the lookups.
		if(convertView==null){
			vi = inflater.inflate(R.layout.image_grid_item, null);
			holder=new ViewHolder();
			holder.textbottom=(TextView)vi.findViewById(R.id.textbottom);
			holder.texttop=(TextView)vi.findViewById(R.id.texttop);
			holder.image=(ImageView)vi.findViewById(R.id.image);
			holder.profileimg=(ImageView)vi.findViewById(R.id.imageuser);
			holder.rateimage=(RatingBar)vi.findViewById(R.id.ratingbaritem);
			vi.setTag(holder);
		}
		else
			holder=(ViewHolder)vi.getTag();

		// Visibility is set on every path because a recycled tile still carries whatever the
		// previous item left on it.
		if(labels_on == true){
			holder.textbottom.setVisibility(View.VISIBLE);
			holder.texttop.setVisibility(View.VISIBLE);
			holder.rateimage.setVisibility(View.VISIBLE);
			holder.profileimg.setVisibility(View.VISIBLE);
			
			// INVISIBLE keeps the text's space in the layout, and the old text is left in place
			// but hidden.
			if(ImgTitles.get(position).length() == 0){
				holder.textbottom.setVisibility(View.INVISIBLE);
			}else{
				holder.textbottom.setVisibility(View.VISIBLE);
				holder.textbottom.setText(ImgTitles.get(position));
			}
			holder.image.setTag(ImgThumbURLs.get(position));
			holder.profileimg.setTag(ImgUserProfileUrl.get(position));
			// The int form of setAlpha works on a 0 to 255 scale, so 150 leaves the profile
			// picture partly transparent.
			holder.profileimg.setAlpha(150);

			switch(QUERY_TYPE){
			case RECENT:
				holder.texttop.setText(ImgAge.get(position));
				holder.texttop.setVisibility(View.VISIBLE);
				holder.rateimage.setRating(0);
				holder.rateimage.setVisibility(View.GONE);
				break;
				
			case NEARBY:
				// Two decimals in the default locale, e.g. 1.234f gives "1.23 mi".
				String distance = String.format("%.02f", ImgDistance.get(position));
				distance = distance + " mi";
				holder.texttop.setText(distance);
				holder.texttop.setVisibility(View.VISIBLE);
				holder.rateimage.setRating(0);
				holder.rateimage.setVisibility(View.GONE);
				break;
				
			// Top-rated tiles show the rating bar and remove the top text from the layout with
			// GONE.
			case TOPRATED:
				holder.rateimage.setRating(ImgRating.get(position));
				holder.rateimage.setVisibility(View.VISIBLE);
				holder.texttop.setText("");
				holder.texttop.setVisibility(View.GONE);
				break;

			case MOSTDOWNLOADED:
				// E.g. 57 views gives "57 views".
				String imageviews = ImgViews.get(position).toString();
				imageviews = imageviews + " views";
				holder.texttop.setText(imageviews);
				holder.texttop.setVisibility(View.VISIBLE);
				holder.rateimage.setRating(0);
				holder.rateimage.setVisibility(View.GONE);
				break;
				
			// Any other query type is shown like RECENT, with the image age on top.
			default:
				holder.texttop.setText(ImgAge.get(position));
				holder.texttop.setVisibility(View.VISIBLE);
				holder.rateimage.setRating(0);
				holder.rateimage.setVisibility(View.GONE);
				break;
			}
			
		}else{
			// With labels off only the thumbnail is set up; the profile picture is not loaded
			// further down.
			holder.image.setTag(ImgThumbURLs.get(position));
			holder.textbottom.setVisibility(View.INVISIBLE);
			holder.texttop.setVisibility(View.INVISIBLE);
			holder.rateimage.setVisibility(View.INVISIBLE);
			holder.profileimg.setVisibility(View.INVISIBLE);
		}
		
		// alternate between two loaders for the thumbnails
		switch (FlipFlop) {
		case 0:
			imageLoader1.DisplayImage(ImgThumbURLs.get(position), activity, holder.image, null);
			FlipFlop = 1;
			break;
		case 1:
			imageLoader2.DisplayImage(ImgThumbURLs.get(position), activity, holder.image, null);
			FlipFlop = 0;
			break;
		default:
			break;
		}
		
		if(labels_on == true)
			imageLoaderP.DisplayImage(ImgUserProfileUrl.get(position), activity, holder.profileimg, null);
		
		// Drawing the last tile asks for more items; for RECENT, requests stop once 576 items are
		// held (575 still asks, 576 does not), while other types always ask. The callback can fire
		// again each time the last tile is redrawn.
		if(position == getCount()-1){
			if(QUERY_TYPE == QueryType.RECENT){
				if(getCount() < 576){
					if(onloadmore != null){
						onloadmore.onloadmoreevent(getCount());
					}
				}
			}else{
				if(onloadmore != null){
					onloadmore.onloadmoreevent(getCount());
				}
			}
		}

		return vi;
	}

	/**
	 * Empties every list but leaves FlipFlop, labels_on and the query type as they are.
	 */
	public void clearArrays(){
		id.clear();
		ImgThumbURLs.clear();
		ImgURLs.clear();
		ImgTitles.clear();
		ImgUserKey.clear();
		ImgUserAlias.clear();
		ImgUserProfileUrl.clear();
		ImgRating.clear();
		ImgViews.clear();
		ImgAge.clear();
		ImgDistance.clear();
		ImgCommentCount.clear();
	}
	
	/**
	 * Caches the child views of one tile so getView looks them up only once per inflated view.
	 */
	public static class ViewHolder{
		public TextView textbottom;
		public TextView texttop;
		public ImageView image;
		public ImageView profileimg;
		public RatingBar rateimage;
	}
}
