/*
 * Immutable pair of a network operator's display name and its code, as DeviceInfoUtils reads them;
 * toString renders both in braces.
 */
package sdk.common.data.config;

public class CarrierInfo {
    private final String name;
    private final String operator;

    /** operator is the MCC+MNC code. */
    public CarrierInfo(String name, String operator) {
        this.name = name;
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", operator=" + operator + "}";
    }
}
