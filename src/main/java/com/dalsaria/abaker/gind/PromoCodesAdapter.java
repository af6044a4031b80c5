package com.dalsaria.abaker.gind;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.model.PromotionCode;

import java.util.ArrayList;

import pl.calvofen.R;

/**
 * Lists the promo codes already used, each with the date it was used.
 */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.CodeViewHolder> {

    private ArrayList<PromotionCode> codes;

    public PromoCodesAdapter(ArrayList<PromotionCode> codes) {
        // The backend leaves the list out when no code was used.
        this.codes = codes == null ? new ArrayList<PromotionCode>() : codes;
    }

    @Override
    public CodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_code_row, parent, false);
        return new CodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CodeViewHolder holder, int position) {
        PromotionCode code = codes.get(position);
        holder.code.setText(code.getCode());
        holder.date.setText(code.getDate());
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    static class CodeViewHolder extends RecyclerView.ViewHolder {
        TextView code;
        TextView date;

        CodeViewHolder(View itemView) {
            super(itemView);
            code = (TextView) itemView.findViewById(R.id.tv_promo_code);
            date = (TextView) itemView.findViewById(R.id.tv_promo_date);
        }
    }
}
