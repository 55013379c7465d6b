/*
 * Response to a close request, carrying only the inherited base fields.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

@Data
public class PolyCloseResponse extends PolyBaseResponse {

}
