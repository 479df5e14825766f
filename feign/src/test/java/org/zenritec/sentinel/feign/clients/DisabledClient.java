/*
 * This client sets enable to false on EnableFeignDegrade, and when the Nacos initializer test
 * scans its package, no rule appears for its GET "/disabled" call.
 */
package org.zenritec.sentinel.feign.clients;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.zenritec.feign.core.annotation.EnableFeignDegrade;

@EnableFeignDegrade(enable = false)
@FeignClient(name = "disabled")
public interface DisabledClient {

    @GetMapping("/disabled")
    String disabled();
}
