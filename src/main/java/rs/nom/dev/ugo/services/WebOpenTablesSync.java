package rs.nom.dev.ugo.services;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.umodels.UTable;

public class WebOpenTablesSync {

    /**
     * Sends the state of every table to the web service at the system property web.sync.url, one
     * line a table: id,name,opened,amount. The lines are taken now, the POST goes in the background.
     */
    public static void scheduleSync() {
        StringBuilder body = new StringBuilder();
        for (UTable ut : Kasa.allTables.values()) {
            body.append(ut.model.getId()).append(',').append(ut.model.getString("name")).append(',')
                    .append(ut.model.getInteger("opened")).append(',').append(ut.getPrice()).append('\n');
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("web.sync.url")))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.discarding());
    }
}
