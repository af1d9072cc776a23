/*
 * Picks the first car-sharing service for a user. With no user companies, or none in common with
 * the marketplace, it takes the first non-exclusive CAR_SHARING marketplace service. Otherwise it
 * takes the first CAR_SHARING service among the common ones, exclusive or not. It returns null
 * when marketplaceServices is null or nothing matches.
 */
package com.lordedex.util;

import com.lordedex.model.Product;
import com.lordedex.model.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceSelector {
    public static Service selectService(List<Service> marketplaceServices, List<Service> userCompanies) {
        Service service = null;

        if (marketplaceServices != null) {
            // A null list and an empty list of user companies are handled the same way.
            if (userCompanies == null || userCompanies.isEmpty()) {
                service = findService(marketplaceServices, true);
            } else {
                List<Service> commonServices = intersect(marketplaceServices, userCompanies);

                if (commonServices.isEmpty()) {
                    service = findService(marketplaceServices, true);
                } else {
                    // Exclusive services become eligible only here, through the intersection.
                    service = findService(commonServices, false);
                }
            }
        }

        return service;
    }

    private static Service findService(List<Service> services, boolean isExclusivityRequired) {
        for (Service service : services) {
            boolean exclusive = service.isExclusive();
            boolean exclusivityOk = true;

            // Example: marketplace [A exclusive car-sharing, B non-exclusive car-sharing] with no
            // companies gives B; with companies [A] it gives A.
            if (isExclusivityRequired) {
                exclusivityOk = !exclusive;
            }

            Product product = service.getProduct();
            // The null check comes before equals, so a service with no product is skipped instead
            // of throwing.
            boolean ok = exclusivityOk && product != null && product.equals(Product.CAR_SHARING);

            if (ok) {
                return service;
            }
        }

        return null;
    }

    private static List<Service> intersect(List<Service> marketplaceServices, List<Service> userCompanies) {
        List<Service> commonServices = new ArrayList<>();

        // Keeps the order of marketplaceServices and matches with Service.equals. A repeated
        // entry in userCompanies adds marketplaceService again.
        for (Service marketplaceService : marketplaceServices) {
            for (Service userCompany : userCompanies) {
                if (marketplaceService.equals(userCompany)) {
                    commonServices.add(marketplaceService);
                }
            }
        }

        return commonServices;
    }
}
