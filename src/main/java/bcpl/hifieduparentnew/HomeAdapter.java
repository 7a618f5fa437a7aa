/*
 * Supplies grid cells that pair a label with an image, where position i takes homePageItemsStr[i]
 * and homepageItemsImgs[i]. The count follows the label array, so the image array must be at least
 * as long. Cell views are recycled through a ViewHolder kept in each view's tag.
 */
package bcpl.hifieduparentnew;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeAdapter extends BaseAdapter {

    String[] homePageItemsStr;
    int[] homepageItemsImgs;
    Context context;
    /**
     * Static and shared by all instances; each constructor replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater=null;


    public HomeAdapter(Context context, String[] homePageItemsStr, int[] homepageItemsImgs)
    {
        this.context=context;

        this.homePageItemsStr=homePageItemsStr;

this.homepageItemsImgs=homepageItemsImgs;


inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return homePageItemsStr.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the label at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {



        ViewHolder viewHolder=null;

        // Only new cells are inflated, looked up and given the font; recycled cells reuse the
        // holder from their tag and just get new text and image.
        if (convertView==null) {

            convertView = inflater.inflate(R.layout.activity_grid_home, viewGroup,false);
            viewHolder=new ViewHolder();

            Typeface custom_font = Typeface.createFromAsset(context.getAssets(),  "fonts/kone.ttf");
             viewHolder.img = (ImageView) convertView.findViewById(R.id.grid_image);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.home_tv_id);
            viewHolder.tv.setTypeface(custom_font);
            convertView.setTag(viewHolder);

        }
        else

            viewHolder=(ViewHolder)convertView.getTag();


        viewHolder.tv.setText(homePageItemsStr[i]);




        viewHolder.img.setImageResource(homepageItemsImgs[i]);
        return convertView;


    }
    public class ViewHolder
    {
        TextView tv;
        ImageView img;
    }
}
