/*
 * Maps each general-ledger service interface to one implementation instance, created once when the
 * class loads. getService returns that shared instance by interface class.
 */
package kd.fi.gl.business;

import java.util.HashMap;
import java.util.Map;

import kd.fi.gl.business.service.reciprocal.ReciprocalServiceImpl;
import kd.fi.gl.business.service.voucher.VoucherQueryServiceImpl;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;

/**
 * 总账服务工厂：按接口取服务实现
 */
public class GLServiceFactory {

    /**
     * Filled only in the static block and only read afterwards.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IReciprocalService.class, new ReciprocalServiceImpl());
        SERVICES.put(IVoucherQueryService.class, new VoucherQueryServiceImpl());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // An unregistered interface gives null rather than an exception. The unchecked cast holds
        // because each key is stored with an instance of that interface.
        return (T) SERVICES.get(clazz);
    }
}
