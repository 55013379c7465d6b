/*
 * Pairs a staff number with a platform code; the constructor takes them in that order.
 */
package com.brivitra.management.dal.condition;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CheckStaffNumCondition {
    private String staffNum;
    private Byte platform;
}
