/*
 * Shows the home page's brand row as logos with names, where a brand whose name equals MORE_KEY
 * becomes a "show more" entry. Each holder keeps the brand it last bound, so a click opens either
 * the full brand list or that brand's goods list. Unlike BrandOnlyAdapter, it accepts any List and
 * shows only the part of a name after its first slash.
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

import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.module.main.AllBrandActivity;
import com.mivimex.yoquan.module.main.BrandGoodListActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeBrandAdapter extends RecyclerView.Adapter {

    /**
     * Compared with brandName in both bind and onClick; a brand with this name gets the more icon
     * and opens the all-brands screen.
     */
    public static String MORE_KEY = "more";


    List<Brand> brands;
   

    
    Context context;
    public HomeBrandAdapter(Context context) {
       this.context = context;
        brands = new ArrayList<Brand>();
    }

    /**
     * A null argument keeps the current list; otherwise the caller's list is kept by reference, so
     * later changes to it appear after the next notify.
     */
    public void setBrands(List<Brand> brands) {
        if(brands== null) {
            return;
        }
        this.brands = brands;
    }



    public BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_brand_item, parent, false);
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
        ImageViewCompat icon;
        TextView nameView;
        public BrandViewHolder(View itemView) {
            super(itemView);
            icon= (ImageViewCompat) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void bind( Brand brand) {
            this.brand= brand;
            if (MORE_KEY.equals(this.brand.brandName)){
                icon.setImageResource(R.drawable.icon_more);
                nameView.setTextColor(context.getResources().getColor(R.color.gray));
                nameView.setText(context.getText(R.string.show_more));
            }else {
                String logo = brand.brandLogo;
                // An empty or null logo path skips the loader and shows the placeholder; any other
                // path is resolved to a full URL before loading.
                if (!TextUtils.isEmpty(logo)) {
                    logo = ApiUrls.resolveUrl(logo);
                    AppManager.getImageLoader().loadImage(logo, icon,R.drawable.no_image);
                } else {
                    icon.setImageResource(R.drawable.no_image);
                }

                nameView.setTextColor(context.getResources().getColor(R.color.black));
                // Only the text after the first slash is shown, e.g. "A/B/C" displays "B/C". On
                // this branch brandName must be non-null.
                if (brand.brandName.contains("/")){
                    nameView.setText(brand.brandName.substring(brand.brandName.indexOf("/")+1));

                }else {
                    nameView.setText(brand.brandName);

                }
            }



        }

        @Override
        public void onClick(View v) {
            if (MORE_KEY.equals(brand.brandName)){
               Intent intent = new Intent(context,AllBrandActivity.class);
                context.startActivity(intent);
            }else {
                // The goods screen still receives the full name, slash included.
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
