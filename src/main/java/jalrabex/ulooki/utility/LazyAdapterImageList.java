/*
 * Builds a list of images from a JSON string, reading its "count2" and "result2" entries into
 * parallel lists during construction, and feeds the rows to a list view through getView.
 * getJsonData writes the same keys back out, so its output has the shape the constructor reads.
 * clear and removeatindex keep the lists aligned by touching each one, and thumbnails go through a
 * single ImageLoader, with empty URLs given a placeholder.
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

public class LazyAdapterImageList extends BaseAdapter {

    private Activity activity;
    /**
     * Index i of every list belongs to the same image; getCount reads ImageIdArray.
     */
    public ArrayList<Integer> ImageIdArray;
    public ArrayList<String> ImageThumbUrlArray;
    public ArrayList<String> ImageUrlArray;
    public ArrayList<String> ImageTitlesArray;
    public ArrayList<String> ImageNewCountArray;
    public ArrayList<String> UserKeyArray;
    public ArrayList<String> UserAliasArray;
    public ArrayList<String> UserProfileurlArray;

    int image_id;
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 

	/**
	 * count2 decides how many entries are read from result2: a larger count than the array holds
	 * throws JSONException, and a smaller one reads only the first entries. Any missing key also
	 * throws, and the adapter is then never built.
	 */
	public LazyAdapterImageList(Activity a, String jsonimages) throws JSONException {
        activity = a;
        	inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageIdArray = new ArrayList<Integer>();
	        ImageThumbUrlArray = new ArrayList<String>();
	        ImageUrlArray = new ArrayList<String>();
	        ImageTitlesArray = new ArrayList<String>();
	        ImageNewCountArray = new ArrayList<String>();
	        UserKeyArray = new ArrayList<String>();
	        UserAliasArray = new ArrayList<String>();
	        UserProfileurlArray = new ArrayList<String>();
	        
			JSONObject jsonimagelist = new JSONObject(jsonimages);
			int image_count = jsonimagelist.getInt("count2");

		    for (int i = 0; i < image_count ; i++){
		    	// Each field fetches result2 and object i again; every fetch in one pass returns
		    	// the same object.
		    	Integer imageid = jsonimagelist.getJSONArray("result2").getJSONObject(i).getInt("image_id");
		    	ImageIdArray.add(imageid);
		    	String thumb_url = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("thumb_url");
		    	ImageThumbUrlArray.add(thumb_url);
		    	String img_url = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("img_url");
		    	ImageUrlArray.add(img_url);
		    	String where_are_you_text = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("where_are_you_text");
		    	ImageTitlesArray.add(where_are_you_text);
		    	// getString returns a numeric value as text, so a count of 3 is kept as "3".
		    	String new_comment_count = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("new_comment_count");
		    	ImageNewCountArray.add(new_comment_count);
		    	String user_key = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("user_key");
		    	UserKeyArray.add(user_key);
		    	String alias = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("alias");
		    	UserAliasArray.add(alias);
		    	String profimgloc = jsonimagelist.getJSONArray("result2").getJSONObject(i).getString("profimgloc");
		    	UserProfileurlArray.add(profimgloc);
		    }

	        imageLoader=new ImageLoader(activity.getApplicationContext(), 50);		    
    }
	
 	/**
 	 * count2 and image_id are written as quoted numbers, e.g. id 7 gives "image_id":"7", and an
 	 * empty list gives {"count2":"0","result2":[]}.
 	 */
 	public String getJsonData() throws JSONException{
 		JSONObject jo = new JSONObject();
 		StringBuilder SB = new StringBuilder();
 		SB.append("{\"count2\":\"");SB.append(getCount());SB.append("\",\"result2\":[");
		for(int j=0;j<getCount();j++){
			SB.append("{");
				SB.append("\"image_id\":\"");SB.append(ImageIdArray.get(j));SB.append("\",");
				// Texts are quoted and escaped by JSONObject.quote.
				SB.append("\"thumb_url\":");SB.append(JSONObject.quote(ImageThumbUrlArray.get(j)));SB.append(",");
				SB.append("\"img_url\":");SB.append(JSONObject.quote(ImageUrlArray.get(j)));SB.append(",");
				
				// JSONObject escapes the title. The outer braces are cut off so only the
				// "where_are_you_text":"..." pair is spliced in. The reused object keeps a single
				// key.
				jo.put("where_are_you_text", ImageTitlesArray.get(j));
				String pair = jo.toString();
				SB.append(pair, 1, pair.length() - 1);SB.append(",");
				
				// The count is written back as a quoted string, matching how the constructor read
				// it with getString.
				SB.append("\"new_comment_count\":");SB.append(JSONObject.quote(ImageNewCountArray.get(j)));SB.append(",");			
				SB.append("\"user_key\":");SB.append(JSONObject.quote(UserKeyArray.get(j)));SB.append(",");
				SB.append("\"alias\":");SB.append(JSONObject.quote(UserAliasArray.get(j)));SB.append(",");
				// profimgloc is the last field, so no comma follows it.
				SB.append("\"profimgloc\":");SB.append(JSONObject.quote(UserProfileurlArray.get(j)));
			SB.append("}");
			// Commas go only between objects.
			if(j < (getCount()-1)) SB.append(",");
		}	
		SB.append("]}");
		return SB.toString();
	}
	
    public int getCount() {
        return ImageIdArray.size();
    }
    
    /**
     * Empties every list, so getCount drops to 0.
     */
    public void clear(){
        ImageIdArray.clear();
        ImageThumbUrlArray.clear();
        ImageUrlArray.clear();
        ImageTitlesArray.clear();
        ImageNewCountArray.clear();
        UserKeyArray.clear();
        UserAliasArray.clear();
        UserProfileurlArray.clear();
    }
    
    /**
     * Removes by position; an index out of range throws at ImageIdArray before any list is
     * changed.
     */
    public void removeatindex(int index){
    	ImageIdArray.remove(index);
    	ImageThumbUrlArray.remove(index);
    	ImageUrlArray.remove(index);
    	ImageTitlesArray.remove(index);
    	ImageNewCountArray.remove(index);
    	UserKeyArray.remove(index);
    	UserAliasArray.remove(index);
    	UserProfileurlArray.remove(index);
    }

    /**
     * Returns null for every position; rows are read from the public lists by index.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its child views are cached
        // in the tag.
        if(convertView==null){
        	vi = inflater.inflate(R.layout.image_list_item, null);
	        holder=new ViewHolder();
	        holder.imagethumb=(ImageView)vi.findViewById(R.id.ImageThumb);
	        holder.ImageTitle=(TextView)vi.findViewById(R.id.ImageTitle);
        	holder.commentCount=(TextView)vi.findViewById(R.id.ImageCommentCount);
        	vi.setTag(holder);
        }
        else{
	        holder=(ViewHolder)vi.getTag();
        }


        // The thumbnail view is tagged with the URL for this position.
        holder.imagethumb.setTag(ImageThumbUrlArray.get(position));
        holder.ImageTitle.setText(ImageTitlesArray.get(position));
        // The stored count string is shown as it is.
        holder.commentCount.setText(ImageNewCountArray.get(position));
        // Skips the loader when the thumbnail URL is empty, and shows the placeholder, since a
        // reused row would still show another item's thumbnail.
        if((ImageThumbUrlArray.get(position).equals("") || ImageThumbUrlArray.get(position).equals(null))){
        	holder.imagethumb.setImageResource(R.drawable.stub_gray);
        }else{
        		imageLoader.DisplayImage(ImageThumbUrlArray.get(position), activity, holder.imagethumb, null);
        }
        return vi;
    }

    public static class ViewHolder{
        public TextView ImageTitle;
        public TextView commentCount;
        public ImageView imagethumb;
    }
}
