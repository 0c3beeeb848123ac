package unnamed;

import java.util.ArrayList;

/**
 * What PayManager tells the game: purchases, product and subscription queries, the shop config
 * and order uploads.
 */
public interface PayListener {
    void onPaySuccess(String purchaseData);

    void onPayFailed(String reason);

    void onPayCancel();

    void onQuerySubsProducts(ArrayList subs);

    void onRequestProducts(ArrayList products);

    void onConfigData(String json);

    void onConfigDataFailed(String reason);

    void onOrderUploaded();

    void onOrderUploadedFailed();
}
