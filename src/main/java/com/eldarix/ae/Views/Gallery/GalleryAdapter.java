/*
 * Supplies RecyclerView rows for a gallery, each built by the hosting fragment from one
 * placeholder ArticleViewItem. The holder gathers the tagged views of a row once. Binding fills
 * each of them from one map in the data list by swapping "$key" markers in the view's template
 * content for the map's values. ImageViews load from the upload manager when the entry has an
 * imageid, and from the swapped-in path otherwise. The list passed to the constructor is changed
 * in place by the add and remove methods, and it can be serialised back to JSON.
 */
package com.eldarix.ae.Views.Gallery;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.ae.R;
import com.eldarix.ae.Views.MultiAutoCompleteView.MultiAutoCompleteAdapter;
import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.ImagesUploadManager;
import com.eldarix.ae.helpers.JsonParseHelper;
import com.eldarix.ae.models.ArticleViewItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the gallery RecyclerView
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> dataSet;
    /**
     * Held weakly, so the adapter does not keep the fragment alive; a null result means no row
     * view is created.
     */
    private WeakReference<FragmentArticleView> fragmentArticleView;
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ArrayList<View> taggedViews = new ArrayList<>();
        View rootView;
        
        ViewHolder(View v) {
            super(v);
            this.rootView = v;
            // Collects the row's tagged views once, so binding does not search the view tree
            // again.
            MultiAutoCompleteAdapter.findTaggedViews(v, this.taggedViews);
        }
    }
        
    public GalleryAdapter(ArrayList<HashMap<String, String>> dataSet, ArticleViewItem placeholder, FragmentArticleView fragment) {
        this.placeholder = placeholder;
        this.fragmentArticleView = new WeakReference<>(fragment);
        this.dataSet = dataSet;
    }
        
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GalleryAdapter.ViewHolder vh = null;       
        FragmentArticleView fragment = fragmentArticleView.get();
        
        if (fragment!=null) {
            FragmentArticleView.CreateItemFlags flags = new FragmentArticleView.CreateItemFlags(false,false,true);
            View v = fragment.createViewForArticleItem(this.placeholder, flags);
            vh = new GalleryAdapter.ViewHolder(v);
        }        
        return vh;
    }
    
    private ArticleViewItem placeholder;
         
    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {
        // Activate values on the item
        HashMap<String,String> entry = this.dataSet.get(position);
        
        for (View v : holder.taggedViews) {
            // Every tagged view must carry an ArticleViewItem under tag_view_item, because the
            // cast and getContent assume one.
            ArticleViewItem template = (ArticleViewItem)v.getTag(R.id.tag_view_item);
            String content = template.getContent();
            String imageid = entry.get("imageid");
            
            // Each "$key" in the template is replaced by its value, for example "Photo $title"
            // with title "Sea" gives "Photo Sea". Entries are visited in HashMap order, so when
            // one key is a prefix of another the result depends on that order.
            for (Map.Entry<String,String> e : entry.entrySet()) {
                content = content.replace("$"+e.getKey(), e.getValue());
            }
            
            if (v instanceof ImageView) {
                // An imageid entry takes precedence over the substituted content for image views.
                if (imageid!=null) {
                    Bitmap bitmap = ImagesUploadManager.getInstance().findImageFromImageId(imageid);                    
                    ((ImageView)v).setImageBitmap(bitmap);
                } else {
                    GlobalHelper.getImageFromPathForView(content, (ImageView)v);                    
                }                
            } else if (v instanceof TextView) {
                ((TextView)v).setText(content);                
            }            
            v.requestLayout();
        }        
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
    
    public void addImageWithName(String imageName) {
        // The new entry holds only imageid, so binding loads its bitmap from the upload manager.
        HashMap<String,String> map = new HashMap<>();
        map.put("imageid", imageName);
        this.dataSet.add(map);
    }
    
    public boolean removeItemAt(int position) {
        // A position out of range returns false instead of throwing.
        try {
            this.dataSet.remove(position);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
    
    public String getDataAsJsonString() {
        // Produces a JSON array with one object of string fields per entry.
        return JsonParseHelper.getGson().toJson(this.dataSet);
    }
}
