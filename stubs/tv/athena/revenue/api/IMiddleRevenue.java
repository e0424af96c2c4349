// Stand-in for the athena revenue SDK's middle layer: its pay and gift services.
package tv.athena.revenue.api;

import tv.athena.revenue.api.gift.IMiddleGiftService;
import tv.athena.revenue.api.pay.IMiddlePayService;

public interface IMiddleRevenue {
    IMiddlePayService getMiddlePayService();

    IMiddleGiftService getGiftService();
}
