package com.bravitix.washingtondctransitapp.controller.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The type of FeedsActivity's alert list adapter; nothing creates one.
 */
public abstract class AlertTTCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
