/*
 * Stand-in for the SunTrans index servlet at /suntrans2/suntransindex, which
 * can't be had here: a small HTTP server that reads the SunTransIndexCommand
 * of each request, keeps the index (entry id to text) in memory, prints each
 * change and answers with an object stream.
 */
package com.sun.tt.search;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SunTransIndexServer implements HttpHandler
{
    private Map index = new TreeMap();
    private HttpServer server;

    public SunTransIndexServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/suntrans2/suntransindex", this);
        server.start();
        System.out.println("SunTrans index listening on port " + port);
    }

    public static void main(String[] args) throws IOException
    {
        new SunTransIndexServer(8889);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            SunTransIndexCommand command = (SunTransIndexCommand)
                    new ObjectInputStream(exchange.getRequestBody()).readObject();
            BigDecimal id = command.getEntry().getId();
            if (command.getCommand() == SunTransIndexCommand.INSERT)
            {
                index.put(id, command.getEntry().getText());
                System.out.println("inserted " + id + " = " +
                                   command.getEntry().getText());
            } else if (command.getCommand() == SunTransIndexCommand.DELETE)
            {
                index.remove(id);
                System.out.println("deleted " + id);
            }
            System.out.println("index holds " + index);
            exchange.sendResponseHeaders(200, 0);
            ObjectOutputStream out = new ObjectOutputStream(
                    exchange.getResponseBody());
            out.writeObject(Boolean.TRUE);
            out.close();
        } catch (ClassNotFoundException cnfe)
        {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    public synchronized Map getIndex()
    {
        return new TreeMap(index);
    }

    public void stop()
    {
        server.stop(0);
    }
}
