package gass.client;

/**
 * The calls of the remote GASS service that this client makes.
 */
public interface GassService {
    SignalsResponse requestSignals(SignalsRequest request);

    ConfigResponse requestConfig(ConfigRequest request);

    void sendReport(ReportData report);
}
