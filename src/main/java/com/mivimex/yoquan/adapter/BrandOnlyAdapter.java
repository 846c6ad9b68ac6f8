/*
 * Shows a list of brands as round logos with names, where a brand whose name equals MORE_KEY
 * becomes a "show more" entry. Each holder stores the brand it last bound, so its click opens the
 * full brand list for the more entry and that brand's goods list otherwise. setBrands replaces the
 * whole list and does not notify the adapter.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.module.main.AllBrandActivity;
import com.mivimex.yoquan.module.main.BrandGoodListActivity;

import java.util.ArrayList;

public class BrandOnlyAdapter extends RecyclerView.Adapter {

    /**
     * Matched against brandName in both bind and onClick, so a brand carrying this name is drawn
     * and handled as the more entry. Because it is public and not final, reassigning it changes
     * both.
     */
    public static String MORE_KEY = "more";


    ArrayList<Brand> brands;
   

    
    Context context;
    public BrandOnlyAdapter(Context context) {
       this.context = context;
        brands = new ArrayList<Brand>();
    }

    /**
     * A null list is ignored and the previous one kept; any other list is held by reference, not
     * copied.
     */
    public void setBrands(ArrayList<Brand> brands) {
        if(brands== null) {
            return;
        }
        this.brands = brands;
    }



    public BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_only_brand, parent, false);
        return new BrandViewHolder(v);
    }

    public void bindBrand(BrandViewHolder holder, int position) {
        holder.bind(brands.get(position));
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }




    class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Brand brand;
        CircleImageView icon;
        TextView nameView;
        public BrandViewHolder(View itemView) {
            super(itemView);
            icon= (CircleImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void bind( Brand brand) {
            this.brand= brand;
            // The brand must be non-null, but its brandName may be null because equals is called
            // on the constant.
            if (MORE_KEY.equals(this.brand.brandName)){
                icon.setImageResource(R.drawable.icon_more);
                nameView.setTextColor(context.getResources().getColor(R.color.gray));
                nameView.setText(context.getText(R.string.show_more));
            }else {
                String logo = brand.brandLogo;
                // A blank logo shows the placeholder directly; otherwise the logo is resolved to a
                // full URL and loaded, with the same placeholder as a fallback.
                if (!TextUtils.isEmpty(logo)) {
                    logo = ApiUrls.resolveUrl(logo);
                    AppManager.getImageLoader().loadImage(logo, icon,R.drawable.no_image);
                } else {
                    icon.setImageResource(R.drawable.no_image);
                }

                nameView.setTextColor(context.getResources().getColor(R.color.black));
                nameView.setText(brand.brandName);
            }



        }

        @Override
        public void onClick(View v) {
            // Uses the brand stored by the last bind, so a click matches what the row currently
            // shows.
            if (MORE_KEY.equals(brand.brandName)){
               Intent intent = new Intent(context,AllBrandActivity.class);
                context.startActivity(intent);
            }else {
                BrandGoodListActivity.start(context,brand.brandName,brand.brandId);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBrandViewHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ViewHolder, int i) {
        bindBrand((BrandViewHolder)ViewHolder,i);
    }
}
