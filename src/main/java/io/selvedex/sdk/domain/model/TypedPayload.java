/*
 * Payload that also reports, through getEndpoint, the ApiEndpoints value its body belongs to.
 */
package io.selvedex.sdk.domain.model;

 public interface TypedPayload extends Payload {
     String getEndpoint();
}
