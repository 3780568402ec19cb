/*
 * An immutable holder of three names, each set once in the constructor and only read through
 * getters. It does no checking, so null or empty names pass through.
 */
package usb.ota;

/** What the update server calls a USB product: product, device and firmware module names. */
public class ProductInfo {
    private final String product;
    private final String device;
    private final String module;

    public ProductInfo(String product, String device, String module) {
        this.product = product;
        this.device = device;
        this.module = module;
    }

    public String getProduct() {
        return product;
    }

    public String getDevice() {
        return device;
    }

    public String getModule() {
        return module;
    }
}
