package app.vehicle;

/**
 * What it takes to ask BYD's car adapter for charge and range: the two binder interface
 * descriptors, the transaction codes for the general service, charge and range, and where the
 * numbers came from.
 */
public final class CarAdapterCodes {
    public final String adapterDescriptor;
    public final String generalDescriptor;
    public final int serviceCode;
    public final int socCode;
    public final int rangeCode;
    public final String source;

    public CarAdapterCodes(String adapterDescriptor, String generalDescriptor, int serviceCode, int socCode, int rangeCode, String source) {
        this.adapterDescriptor = adapterDescriptor;
        this.generalDescriptor = generalDescriptor;
        this.serviceCode = serviceCode;
        this.socCode = socCode;
        this.rangeCode = rangeCode;
        this.source = source;
    }
}
