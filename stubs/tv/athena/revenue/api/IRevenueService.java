// Stand-in for the athena revenue SDK's service (Java, so both `middleRevenue` and `getMiddleRevenue()` resolve).
package tv.athena.revenue.api;

public interface IRevenueService {
    void initRevenue(MiddleRevenueConfig config);

    void updateMiddleRevenueConfig(int appId, long uid, String countryCode);

    IMiddleRevenue getMiddleRevenue();
}
