package app.store;

import java.util.List;

import story.model.CampaignConfig;

/** Receives the campaigns EventValidator kept. */
public interface StoreCallback {
    void onResult(List<CampaignConfig> campaigns);
}
