/*
 * Home-screen tile that opens the coupon list as a modal window when tapped and shows a new mark
 * while any loaded coupon carries a new flag. Creator keeps the type id received at registration
 * and builds a CouponTile with it for each fragment.
 */
package com.dorritor.global.modules.coupon;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

public class CouponTile extends LayoutTileBase {
    public CouponTile(android.support.v4.app.Fragment fragment, int typeId) {
        super(fragment, typeId);
    }

    public static class Creator implements Tile.Creator {
        private int typeId_;
        private String tileId_;

        @Override
        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
            tileId_ = tileId;
        }

        @Override
        public Tile create(Fragment fragment) {
            return new CouponTile(fragment, typeId_);
        }

    }

    @Override
    public View getView(LayoutInflater infrator, View convertView, ViewGroup parent) {
        // Inflating and attaching the click listener happen only for a fresh view; a recycled view
        // keeps the listener it already has.
        if (convertView == null) {
            convertView = infrator.inflate(CouponModule.ResourceConfig.tile_coupon, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The modal opens with a transition built from this tile's axis and layout
                    // item.
                    TransitionContext tc = new TransitionContext(getVerticalAxis(), getLayoutItem());
                    StoryManager.getInstance().openModalWindow("uniqloapp://coupons", tc);
                }
            });
        }
        // The root of tile_coupon has to be a CouponTileView. The mark is refreshed on every
        // getView call from the model registered under COUPON, so it follows that model's current
        // result.
        CouponTileView v = (CouponTileView)convertView;
        CouponModel m = (CouponModel) ModelManager.getInstance().get(ModelKey.COUPON);
        v.setNewMark(m.hasNewFlag());
        return convertView;
    }

}
