/*
 * Builds a GDPR erasure subject request naming the device's ADID and GAID. Each call has a new
 * random request id and the current UTC time.
 */
package io.selvedex.sdk.payload;

import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.SubjectRequestPayload;
import io.selvedex.sdk.domain.model.TypedPayload;
import io.selvedex.sdk.param.ParamKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the GDPR erasure request for this device's ad ids.
 */
public final class ErasureRequestBuilder {
    public final DataRegistry store;

    public ErasureRequestBuilder(DataRegistry store) {
        this.store = store;
    }

    public TypedPayload buildErasureRequest() throws JSONException {
        JSONArray identities = new JSONArray();
        // Null or empty ids are skipped; with only a GAID stored, the array holds one entry typed
        // "gaid". With neither stored, the array is empty.
        for (ParamKey key : new ParamKey[]{ParamKey.STRING_ADID, ParamKey.STRING_GAID}) {
            String value = store.getString(key, null);
            if (!CommonUtils.isNullOrEmpty(value)) {
                identities.put(new JSONObject()
                        .put("identity_type", key == ParamKey.STRING_ADID ? "adid" : "gaid")
                        .put("identity_value", value)
                        .put("identity_format", "raw"));
            }
        }
        // org.json drops a null value, so with no stored app key the last object is empty.
        return new SubjectRequestPayload(UUID.randomUUID().toString(), "erasure",
                CommonUtils.getCurrentUTCInDBFormat(), identities,
                store.getString(ParamKey.STRING_API_VERSION, null), null,
                new JSONObject().put("appkey", store.getString(ParamKey.STRING_APPKEY, null)));
    }
}
