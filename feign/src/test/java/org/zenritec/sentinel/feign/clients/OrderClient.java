package org.zenritec.sentinel.feign.clients;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "orders", url = "${orders.url}")
public interface OrderClient {

    @GetMapping("/orders/{id}")
    String order(@PathVariable("id") String id);

    @PostMapping("/orders")
    String create(@RequestBody String order);

    /**
     * The path has no leading slash, yet the test still expects "/orders" in the rule name.
     */
    @RequestMapping(value = "orders", method = RequestMethod.PUT)
    String update(@RequestBody String order);
}
